/*
 * Serializable value object for one point of interest: an integer id plus text fields for address,
 * city, phone, type, gps, name, logo reference, web address, sponsor data and description. Each
 * field has a plain getter and setter with no validation, so unset strings stay null. Accessor
 * names follow no single pattern: getlogourl pairs with setLogourl, and getWWW with setWWW.
 */
package com.calratec.campocatinoski;

import java.io.Serializable;

public class PoiVO implements Serializable {
	/**
	 * Fixed serialization version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 71002212L;
	
	private int poiId;
	private String indirizzo;
	private String citta;
	private String telefono;
	private String tipo;
	/**
	 * Kept as an opaque string; nothing here parses it into coordinates.
	 */
	private String gps;
	private String name;
	private String logourl;
	private String www;
	private String tipo_sponsor;
	private String sponsor;
	private String descrizione;

	public int getPoiId() {
		return poiId;
	}

	/**
	 * The parameter is named stazId but the value is stored as poiId.
	 */
	public void setPoiId(int stazId) {
		this.poiId = stazId;
	}
	
	public String getIndirizzo() {
		return indirizzo;
	}

	public void setIndirizzo(String add) {
		this.indirizzo = add;
	}
	
	public String getCitta() {
		return citta;
	}

	public void setCitta(String citta) {
		this.citta = citta;
	}
	
	public String getTelefono() {
		return telefono;
	}

	public void setTelefono(String tel) {
		this.telefono = tel;
	}
	
	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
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
	
	public String getlogourl() {
		return logourl;
	}

	public void setLogourl(String logo) {
		this.logourl = logo;
	}
	
	public String getWWW() {
		return www;
	}

	public void setWWW(String www) {
		this.www = www;
	}
	
	public String getTipoSponsor() {
		return tipo_sponsor;
	}

	public void setTipoSponsor(String diff) {
		this.tipo_sponsor = diff;
	}
	
	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String diff) {
		this.sponsor = diff;
	}
	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String diff) {
		this.descrizione = diff;
	}
}
