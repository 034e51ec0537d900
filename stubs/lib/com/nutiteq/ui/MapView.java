// Stand-in for the Nutiteq map SDK (not served here): a plain View that keeps the camera and draws vector layers' lines, markers and popups (no tiles, no tilt).
package com.nutiteq.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nutiteq.components.Layers;
import com.nutiteq.components.Options;
import com.nutiteq.core.MapBounds;
import com.nutiteq.core.MapPos;
import com.nutiteq.core.MapRange;
import com.nutiteq.core.MapVec;
import com.nutiteq.core.ScreenBounds;
import com.nutiteq.core.ScreenPos;
import com.nutiteq.layers.Layer;
import com.nutiteq.layers.VectorLayer;
import com.nutiteq.projections.EPSG3857;
import com.nutiteq.styles.BalloonPopupMargins;
import com.nutiteq.styles.LineEndType;
import com.nutiteq.styles.LineJointType;
import com.nutiteq.styles.LineStyle;
import com.nutiteq.styles.MarkerStyle;
import com.nutiteq.utils.AssetUtils;
import com.nutiteq.vectorelements.BalloonPopup;
import com.nutiteq.vectorelements.Line;
import com.nutiteq.vectorelements.Marker;
import com.nutiteq.vectorelements.VectorElement;
import com.nutiteq.wrappedcommons.MapPosVector;
import com.nutiteq.wrappedcommons.VectorElementVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class MapView extends View {

    /** Width of the world in EPSG3857 metres. */
    private static final double WORLD_SIZE = 2 * Math.PI * EPSG3857.EARTH_RADIUS;
    /** At zoom 0 the world is this many dp wide; each zoom level doubles it. */
    private static final double TILE_DP = 256;
    /** How far (dp) outside a marker's bitmap a tap still hits it. */
    private static final float TOUCH_SLOP_DP = 8;
    private static final int BACKGROUND = 0xFFF2EFE9;

    private static final Set<MapView> ATTACHED = Collections.newSetFromMap(new WeakHashMap<MapView, Boolean>());

    private final Options options = new Options();
    private final Layers layers = new Layers();
    private final float density;
    private final GestureDetector gestures;
    private MapEventListener mapEventListener;

    private MapPos focusPos = new MapPos(0, 0);
    private float zoom = 0;
    private float rotation = 0;
    private float tilt = 90;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AssetUtils.setContext(context);
        density = context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(14 * density);
        textPaint.setColor(0xFF000000);
        // The camera only follows one-finger scrolling here, while the SDK's MapView also zooms
        // and rotates the map with two-finger gestures.
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                click(e, ClickType.CLICK_TYPE_SINGLE);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                click(e, ClickType.CLICK_TYPE_DOUBLE);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                focusPos = screenToMap(new ScreenPos(focusX() + distanceX, focusY() + distanceY));
                changed();
                return true;
            }
        });
    }

    /** The licence check stays in force: every key is refused and nothing is decoded. */
    public static boolean registerLicense(String licenseKey, Context context) {
        return false;
    }

    /** Stand-in plumbing: elements, data sources and layers call this when they change. */
    public static void requestRedraw() {
        synchronized (ATTACHED) {
            for (MapView view : ATTACHED) {
                view.postInvalidate();
            }
        }
    }

    public Options getOptions() {
        return options;
    }

    public Layers getLayers() {
        return layers;
    }

    public MapEventListener getMapEventListener() {
        return mapEventListener;
    }

    public void setMapEventListener(MapEventListener mapEventListener) {
        this.mapEventListener = mapEventListener;
    }

    public MapPos getFocusPos() {
        return focusPos;
    }

    public float getZoom() {
        return zoom;
    }

    public float getMapRotation() {
        return rotation;
    }

    public float getTilt() {
        return tilt;
    }

    // Animated setters: the duration is ignored and the value is set at once.

    public void setFocusPos(MapPos pos, float durationSeconds) {
        focusPos = pos;
        changed();
    }

    public void setZoom(float zoom, float durationSeconds) {
        this.zoom = clampZoom(zoom);
        changed();
    }

    /** Keeps targetPos at the same place on screen. */
    public void setZoom(float zoom, MapPos targetPos, float durationSeconds) {
        float newZoom = clampZoom(zoom);
        double f = Math.pow(2, this.zoom - newZoom);
        focusPos = new MapPos(targetPos.getX() + (focusPos.getX() - targetPos.getX()) * f,
                targetPos.getY() + (focusPos.getY() - targetPos.getY()) * f);
        this.zoom = newZoom;
        changed();
    }

    public void zoom(float deltaZoom, float durationSeconds) {
        setZoom(zoom + deltaZoom, durationSeconds);
    }

    public void zoom(float deltaZoom, MapPos targetPos, float durationSeconds) {
        setZoom(zoom + deltaZoom, targetPos, durationSeconds);
    }

    /** 0 looks north, 90 west, -90 east. */
    public void setMapRotation(float rotation, float durationSeconds) {
        this.rotation = rotation;
        changed();
    }

    public void setTilt(float tilt, float durationSeconds) {
        MapRange range = options.getTiltRange();
        this.tilt = Math.max(range.getMin(), Math.min(range.getMax(), tilt));
        changed();
    }

    /** Centres the bounds and picks the largest zoom at which they fit into screenBounds. */
    public void moveToFitBounds(MapBounds mapBounds, ScreenBounds screenBounds, boolean integerZoom, float durationSeconds) {
        MapVec delta = mapBounds.getDelta();
        if (delta.getX() < 0 || delta.getY() < 0) {
            return; // empty bounds
        }
        double pxPerMetreAtZoom0 = TILE_DP * density / WORLD_SIZE;
        double fit = Math.min(screenBounds.getWidth() / (delta.getX() * pxPerMetreAtZoom0),
                screenBounds.getHeight() / (delta.getY() * pxPerMetreAtZoom0));
        float newZoom = (float) (Math.log(fit) / Math.log(2));
        if (integerZoom) {
            newZoom = (float) Math.floor(newZoom);
        }
        focusPos = mapBounds.getCenter();
        zoom = clampZoom(newZoom);
        changed();
    }

    public ScreenPos mapToScreen(MapPos pos) {
        double s = pixelsPerMetre();
        double ex = (pos.getX() - focusPos.getX()) * s;
        double ey = -(pos.getY() - focusPos.getY()) * s;
        double r = Math.toRadians(rotation);
        double cos = Math.cos(r), sin = Math.sin(r);
        return new ScreenPos((float) (focusX() + ex * cos - ey * sin), (float) (focusY() + ex * sin + ey * cos));
    }

    public MapPos screenToMap(ScreenPos pos) {
        double s = pixelsPerMetre();
        double x = pos.getX() - focusX();
        double y = pos.getY() - focusY();
        double r = Math.toRadians(rotation);
        double cos = Math.cos(r), sin = Math.sin(r);
        double ex = x * cos + y * sin;
        double ey = -x * sin + y * cos;
        return new MapPos(focusPos.getX() + ex / s, focusPos.getY() - ey / s);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        synchronized (ATTACHED) {
            ATTACHED.add(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        synchronized (ATTACHED) {
            ATTACHED.remove(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        // Only vector layers are drawn; the base VectorTileLayer has no tiles here.
        for (int i = 0; i < layers.count(); i++) {
            Layer layer = layers.get(i);
            if (!layerShown(layer)) {
                continue;
            }
            VectorElementVector all = ((VectorLayer) layer).getDataSource().getAll();
            for (int j = 0; j < all.size(); j++) {
                VectorElement element = all.get(j);
                if (element instanceof Line) {
                    drawLine(canvas, (Line) element);
                } else if (element instanceof Marker) {
                    drawMarker(canvas, (Marker) element);
                } else if (element instanceof BalloonPopup) {
                    drawPopup(canvas, (BalloonPopup) element);
                }
            }
        }
    }

    private void drawLine(Canvas canvas, Line line) {
        MapPosVector poses = line.getPoses();
        if (poses.size() < 2) {
            return;
        }
        Path path = new Path();
        for (int i = 0; i < poses.size(); i++) {
            ScreenPos p = mapToScreen(poses.get(i));
            if (i == 0) {
                path.moveTo(p.getX(), p.getY());
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        LineStyle style = line.getStyle();
        linePaint.setColor(style.getColor().getARGB());
        linePaint.setStrokeWidth(style.getWidth() * density);
        linePaint.setStrokeJoin(style.getLineJointType() == LineJointType.LINE_JOINT_TYPE_ROUND ? Paint.Join.ROUND : Paint.Join.MITER);
        linePaint.setStrokeCap(style.getLineEndType() == LineEndType.LINE_END_TYPE_ROUND ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        canvas.drawPath(path, linePaint);
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        MarkerStyle style = marker.getStyle();
        RectF rect = markerRect(marker);
        android.graphics.Bitmap bitmap = androidBitmap(style);
        if (bitmap != null) {
            // The style colour multiplies the bitmap, as a tint.
            bitmapPaint.setColorFilter(new PorterDuffColorFilter(style.getColor().getARGB(), PorterDuff.Mode.MULTIPLY));
            canvas.drawBitmap(bitmap, null, rect, bitmapPaint);
        } else {
            fillPaint.setColor(style.getColor().getARGB());
            canvas.drawOval(rect, fillPaint);
        }
    }

    /** The title in a white box above the billboard (the description is not drawn). */
    private void drawPopup(Canvas canvas, BalloonPopup popup) {
        ScreenPos p = mapToScreen(popup.getPos());
        float bottom = p.getY();
        if (popup.getBaseBillboard() instanceof Marker) {
            bottom = Math.min(bottom, markerRect((Marker) popup.getBaseBillboard()).top);
        }
        bottom -= 4 * density;
        String title = popup.getTitle() != null ? popup.getTitle() : "";
        BalloonPopupMargins m = popup.getStyle().getTitleMargins();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float width = textPaint.measureText(title) + (m.getLeft() + m.getRight()) * density;
        float height = fm.descent - fm.ascent + (m.getTop() + m.getBottom()) * density;
        RectF box = new RectF(p.getX() - width / 2, bottom - height, p.getX() + width / 2, bottom);
        fillPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(box, fillPaint);
        canvas.drawText(title, box.left + m.getLeft() * density, box.top + m.getTop() * density - fm.ascent, textPaint);
    }

    private RectF markerRect(Marker marker) {
        MarkerStyle style = marker.getStyle();
        ScreenPos p = mapToScreen(marker.getPos());
        android.graphics.Bitmap bitmap = androidBitmap(style);
        float width = style.getSize() * density;
        float height = bitmap != null && bitmap.getWidth() > 0 ? width * bitmap.getHeight() / bitmap.getWidth() : width;
        float left = p.getX() - (style.getAnchorPointX() + 1) / 2 * width;
        float top = p.getY() - (1 - style.getAnchorPointY()) / 2 * height;
        return new RectF(left, top, left + width, top + height);
    }

    private static android.graphics.Bitmap androidBitmap(MarkerStyle style) {
        return style.getBitmap() != null ? style.getBitmap().getAndroidBitmap() : null;
    }

    /** A single tap near a marker reports the markers under it (topmost first); other taps report the map position. */
    private void click(MotionEvent e, ClickType type) {
        if (mapEventListener == null) {
            return;
        }
        MapPos clickPos = screenToMap(new ScreenPos(e.getX(), e.getY()));
        if (type == ClickType.CLICK_TYPE_SINGLE) {
            List<VectorElementClickInfo> hits = new ArrayList<VectorElementClickInfo>();
            float slop = TOUCH_SLOP_DP * density;
            for (int i = layers.count() - 1; i >= 0; i--) {
                Layer layer = layers.get(i);
                if (!layerShown(layer)) {
                    continue;
                }
                VectorElementVector all = ((VectorLayer) layer).getDataSource().getAll();
                for (int j = (int) all.size() - 1; j >= 0; j--) {
                    VectorElement element = all.get(j);
                    // Only markers are hit-tested here. A tap on a line or a balloon popup never
                    // produces a hit and falls through to onMapClicked, whereas the SDK also
                    // reports taps on lines and popups as vector element clicks.
                    if (element instanceof Marker) {
                        RectF rect = markerRect((Marker) element);
                        rect.inset(-slop, -slop);
                        if (rect.contains(e.getX(), e.getY())) {
                            hits.add(new VectorElementClickInfo(type, clickPos, ((Marker) element).getPos(), element, layer));
                        }
                    }
                }
            }
            if (!hits.isEmpty()) {
                mapEventListener.onVectorElementClicked(new VectorElementsClickInfo(hits));
                return;
            }
        }
        mapEventListener.onMapClicked(new MapClickInfo(type, clickPos));
    }

    private boolean layerShown(Layer layer) {
        return layer instanceof VectorLayer && layer.isVisible() && layer.getVisibleZoomRange().inRange(zoom);
    }

    private float clampZoom(float z) {
        if (Float.isNaN(z)) {
            return zoom;
        }
        MapRange range = options.getZoomRange();
        return Math.max(range.getMin(), Math.min(range.getMax(), z));
    }

    private double pixelsPerMetre() {
        return TILE_DP * density * Math.pow(2, zoom) / WORLD_SIZE;
    }

    private float focusX() {
        return getWidth() / 2f + options.getFocusPointOffset().getX();
    }

    private float focusY() {
        return getHeight() / 2f + options.getFocusPointOffset().getY();
    }

    /**
     * The listener is called at once, on whatever thread changed the camera. The SDK calls
     * MapEventListener from its own background rendering thread instead.
     */
    private void changed() {
        postInvalidate();
        if (mapEventListener != null) {
            mapEventListener.onMapMoved();
        }
    }
}
