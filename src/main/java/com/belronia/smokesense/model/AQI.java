/*
 * Holds one air quality forecast entry, like the legacy class of the same name plus an AqiType
 * string, filled one field at a time or through the six-argument setParams.
 */
package com.belronia.smokesense.model;

import java.util.Date;

public class AQI {
	private Date ForecastDate = null;
	private String ParamName = null;
	private String CategoryName = null;
	private String AqiType = null;
	/**
	 * CategoryNumber and AQI read as 0 until set, while the object fields start as null.
	 */
	private int CategoryNumber;
	private double AQI;

	public AQI(){

	}

	/**
	 * Argument order differs from field order: aqiType comes last, after the numeric aqi value.
	 */
	public void setParams(Date forecastDate, String paramName, String categoryName, int categoryNumber, double aqi, String aqiType){
		ForecastDate = forecastDate;
		ParamName = paramName;
		CategoryName = categoryName;
		CategoryNumber = categoryNumber;
		AQI = aqi;
		AqiType = aqiType;
	}

	public Date getForecastDate() {
		return ForecastDate;
	}

	public void setForecastDate(Date forecastDate) {
		ForecastDate = forecastDate;
	}

	public String getParamName() {
		return ParamName;
	}

	public void setParamName(String paramName) {
		ParamName = paramName;
	}

	public String getCategoryName() {
		return CategoryName;
	}

	public void setCategoryName(String categoryName) {
		CategoryName = categoryName;
	}

	public int getCategoryNumber() {
		return CategoryNumber;
	}

	public void setCategoryNumber(int categoryNumber) {
		CategoryNumber = categoryNumber;
	}

	public double getAQI() {
		return AQI;
	}

	public void setAQI(double aQI) {
		AQI = aQI;
	}

	public void setAqiType(String aqiType){
		AqiType = aqiType;
	}

	public String getAqiType(){
		return AqiType;
	}
	
}
