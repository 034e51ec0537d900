package cz.ixroza.cycleplanner.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cz.ixroza.cycleplanner.R;
import cz.ixroza.cycleplanner.dbtasks.Cities;
import cz.ixroza.cycleplanner.pojos.City;
import cz.ixroza.cycleplanner.utils.PrefUtils;

import java.util.List;

/**
 * Cities for the toolbar spinner. Position 0 is the automatic entry with item id 0; every other
 * position is a city whose item id is its database id.
 */
public class CityAdapter extends BaseAdapter {

    private final Context context;
    private final List<City> cities;
    /** When true, the automatic entry also names the city that the location chose. */
    private boolean locationUsed;

    public CityAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
    }

    public void setLocationUsed(boolean locationUsed) {
        this.locationUsed = locationUsed;
    }

    /**
     * Position of the city with this database id, or 0 (automatic) when no city has it.
     */
    public int getIndexByDbId(long dbId) {
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getDbId() == dbId)
                return i + 1;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return cities.size() + 1;
    }

    /**
     * Null for the automatic entry.
     */
    @Override
    public City getItem(int position) {
        return position == 0 ? null : cities.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? 0 : cities.get(position - 1).getDbId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.city_spinner_item, parent, false));
        if (position == 0 && locationUsed) {
            City city = Cities.getById(context, PrefUtils.getCityDbId(context));
            view.setText(city != null ? context.getString(R.string.city_automatic_named, city.getName())
                    : context.getString(R.string.city_automatic));
        } else {
            view.setText(getName(position));
        }
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(getName(position));
        return view;
    }

    private String getName(int position) {
        return position == 0 ? context.getString(R.string.city_automatic) : cities.get(position - 1).getName();
    }
}
