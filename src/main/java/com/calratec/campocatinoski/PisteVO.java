/*
 * Serializable value object for one piste as read by PisteAdapter: integer ids and stato plus text
 * fields held as strings, so lunghezza, quota and dislivello are shown exactly as given with no
 * numeric parsing. Every field has a plain getter and setter with no checks, so string fields stay
 * null until set.
 */
package com.calratec.campocatinoski;

import java.io.Serializable;

public class PisteVO implements Serializable {
	/**
	 * Fixed serialization version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 7623212L;

	private int id_stazione;
	private int pistaId;
	/**
	 * PisteAdapter treats 1 as open and every other value as closed.
	 */
	private int stato;
	private String dislivello;
	private String lunghezza;
	private String gps;
	private String name;
	/**
	 * PisteAdapter compares this exactly against four names to choose an icon.
	 */
	private String difficolta;
	private String quota;
	private String valle;

	public int getStazioneId() {
		return id_stazione;
	}

	public void setStazioneId(int stazId) {
		this.id_stazione = stazId;
	}

	public int getPistaId() {
		return pistaId;
	}

	public void setPistaId(int pId) {
		this.pistaId = pId;
	}

	public int getStato() {
		return stato;
	}

	public void setStato(int active) {
		this.stato = active;
	}
	
	public String getDislivello() {
		return dislivello;
	}

	public void setDislivello(String dis) {
		this.dislivello = dis;
	}

	public String getLunghezza() {
		return lunghezza;
	}

	public void setLunghezza(String km) {
		this.lunghezza = km;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gpsPattern) {
		this.gps = gpsPattern;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getQuota() {
		return quota;
	}

	public void setQuota(String quota) {
		this.quota = quota;
	}

	public String getValle() {
		return valle;
	}

	public void setValle(String valle) {
		this.valle = valle;
	}

	public String getDifficolta() {
		return difficolta;
	}

	public void setDifficolta(String diff) {
		this.difficolta = diff;
	}

}
