/*
 * Serializable holder for one webcam entry, filled from the JSON array by the webcam fragments
 * through one getter and setter per field.
 */
package com.calratec.campocatinoski;

import java.io.Serializable;

public class webcamVO implements Serializable{

	/**
	 * Fixed serial version, so serialized instances stay readable after recompiling as long as
	 * field changes remain compatible.
	 */
	private static final long serialVersionUID = 112627912L;
	
	private int id_stazione;
	private int id_webcam;
	/**
	 * Not set by the fragments' JSON parsing, so there it keeps the int default 0.
	 */
	private int stato;
	/**
	 * Image address later sent as the src parameter of the thumbnail request.
	 */
	private String url_immagine;
	private String streaming;
	private String gps;
	private String descrizione;
	private String preview;
	
	public int getStazioneId() {
		return id_stazione;
	}
	public void setStazioneId(int stazId) {
		this.id_stazione = stazId;
	}
	public int getCamId() {
		return id_webcam;
	}
	public void setCamId(int impId) {
		this.id_webcam = impId;
	}
	public int getStato() {
		return stato;
	}
	public void setStato(int active) {
		this.stato = active;
	}
	public String getUrl() {
		return url_immagine;
	}
	public void setUrl(String uri) {
		this.url_immagine = uri;
	}
	public String getStreaming() {
		return streaming;
	}
	public void setStreaming(String strema) {
		this.streaming = strema;
	}
	public String getGps() {
		return gps;
	}
	public void setGps(String gpsPattern) {
		this.gps = gpsPattern;
	} 
	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String name) {
		this.descrizione = name;
	}
	
	public String getPreview() {
		return preview;
	}
	public void setPreview(String prev){
		this.preview = prev;
	}

}
