package com.mq511.pduser.model;

import java.io.Serializable;

/**
 * Describes one driver: id, name, phone and image; the car's number, cmName and image; a
 * destination, distance, mateScore and remaining seats; and three coordinate pairs for the
 * current, end and advice points. It is Serializable so it can pass between screens, each field
 * has a getter and a setter, and no value is checked.
 */
public class DriverItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int driverId;
	private String name;
	private String phone;
	private String imgS;
	private String carNo;
	private String cmName;
	private String carImg;
	private String destination;
	/**
	 * distance is an int. If it holds metres, StringUtils.getCorrectDistance shows 850 as "850m"
	 * and 2340 as "2.3km".
	 */
	private int distance;
	private int mateScore;
	/**
	 * remainSeat has no bounds here, so a zero or negative value is stored as given.
	 */
	private int remainSeat;
	/**
	 * Each of the three coordinate pairs defaults to 0.0, so a pair that was never set looks the
	 * same as a real point at 0,0.
	 */
	private double latitude;
	private double longitude;
	private double end_latitude;
	private double end_longitude;
	private double advice_latitude;
	private double advice_longitude;

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getImgS() {
		return imgS;
	}

	public void setImgS(String imgS) {
		this.imgS = imgS;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String getCmName() {
		return cmName;
	}

	public void setCmName(String cmName) {
		this.cmName = cmName;
	}

	public String getCarImg() {
		return carImg;
	}

	public void setCarImg(String carImg) {
		this.carImg = carImg;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getMateScore() {
		return mateScore;
	}

	public void setMateScore(int mateScore) {
		this.mateScore = mateScore;
	}

	public int getRemainSeat() {
		return remainSeat;
	}

	public void setRemainSeat(int remainSeat) {
		this.remainSeat = remainSeat;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getEnd_latitude() {
		return end_latitude;
	}

	public void setEnd_latitude(double end_latitude) {
		this.end_latitude = end_latitude;
	}

	public double getEnd_longitude() {
		return end_longitude;
	}

	public void setEnd_longitude(double end_longitude) {
		this.end_longitude = end_longitude;
	}

	public double getAdvice_latitude() {
		return advice_latitude;
	}

	public void setAdvice_latitude(double advice_latitude) {
		this.advice_latitude = advice_latitude;
	}

	public double getAdvice_longitude() {
		return advice_longitude;
	}

	public void setAdvice_longitude(double advice_longitude) {
		this.advice_longitude = advice_longitude;
	}
}
