/*
 * Holds a list of plans with the response id that came with them and an optional plan hash, which
 * can also be set later.
 */
package cz.ixroza.cycleplanner.api.backend;

import java.util.ArrayList;
import java.util.List;

public class WrappedPlans {

	private List<Plan> plans = new ArrayList<Plan>();
	private Long responseId = null;
	private String planHash = null;
	
	public WrappedPlans(final List<Plan> plans, final Long responseId) {
		// Copies the given plans into this object's own list, and a null list throws. getPlans
		// returns that same list, so changes made through it show here.
		this.plans.addAll(plans);
		this.responseId = responseId;
		this.planHash = null;
	}
	
	public WrappedPlans(final List<Plan> plans, final Long responseId, final String planHash) {
		this.plans.addAll(plans);
		this.responseId = responseId;
		this.planHash = planHash;
	}
		
	public Long getResponseId() {
		return responseId;
	}
	
	public List<Plan> getPlans() {
		return plans;
	}
	
	public String getPlanHash() {
		return planHash;
	}
	
	public void setPlanHash(final String planHash) {
		this.planHash = planHash;
	}
}
