/*
 * Holds the text fields of one alert setting: its id, type, display type, unit, default values and
 * current values. Each field has a getter and a setter, and toString prints all six.
 */
package com.milefen.transtrack.fragment;

public class ModelAlertAdSetting {

	
	@Override
	public String toString() {
		// The fields appear in a different order than they are declared; settingalertid comes
		// fifth.
		return "ModelAlertAdSetting{" +
				"Alerttype='" + Alerttype + '\'' +
				", displaytype='" + displaytype + '\'' +
				", unit='" + unit + '\'' +
				", defalutvalues='" + defalutvalues + '\'' +
				", settingalertid='" + settingalertid + '\'' +
				", values='" + values + '\'' +
				'}';
	}

	private String settingalertid;
	private String Alerttype;
	private String displaytype;
	private String unit;
	private String defalutvalues;
	private String values;


	public String getSettingalertid() {
		return settingalertid;
	}

	public void setSettingalertid(String settingalertid) {
		this.settingalertid = settingalertid;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}

	public String getAlerttype() {
		return Alerttype;
	}

	/**
	 * The field name starts with a capital letter, so it does not clash with the parameter and
	 * needs no "this".
	 */
	public void setAlerttype(String alerttype) {
		Alerttype = alerttype;
	}

	public String getDisplaytype() {
		return displaytype;
	}

	public void setDisplaytype(String displaytype) {
		this.displaytype = displaytype;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDefalutvalues() {
		return defalutvalues;
	}

	public void setDefalutvalues(String defalutvalues) {
		this.defalutvalues = defalutvalues;
	}
}
