package com.calratec.campocatinoski;

import java.io.Serializable;

/**
 * The Class ImpiantiVO.
 * contiene oggetto con informazioni piste
 */
public class ImpiantiVO implements Serializable {
	
	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 112923212;
	
	/** The name. */
	private String name;
	
	/** The quota. */
	private String quota;
	
	/** The posti. */
	private String posti;
	
	/** The portata. */
	private String portata;
	
	/** The lunghezza. */
	private String lunghezza;
	
	/** The gps. */
	private String gps;
	
	/** The valle. */
	private String valle;
	
	/** The impianto id. */
	private int impiantoId;
	
	/** The id_stazione. */
	private int id_stazione;
	
	/** The active. */
	private int active;
	
	/** The tipo. */
	private String tipo;
	
	/**
	 * Gets the stazione id.
	 *
	 * @return the stazione id
	 */
	public int getStazioneId() {
		// Int fields default to 0, so an id that was never set looks the same as a real id of 0.
		return this.id_stazione;
	}
	
	/**
	 * Sets the stazione id.
	 *
	 * @param staz_id the new stazione id
	 */
	public void setStazioneId(int staz_id) {
		this.id_stazione = staz_id;
	}
	
	/**
	 * Gets the impianto id.
	 *
	 * @return the impianto id
	 */
	public int getImpiantoId() {
		return this.impiantoId;
	}
	
	/**
	 * Sets the impianto id.
	 *
	 * @param imp_id the new impianto id
	 */
	public void setImpiantoId(int imp_id) {
		this.impiantoId = imp_id;
	}
	
	/**
	 * Gets the active.
	 *
	 * @return the active
	 */
	public int getActive() {
		// Used as a flag. ImpiantiAdapter shows open only for 1, and anything else as closed.
		return this.active;
	}
	
	/**
	 * Sets the active.
	 *
	 * @param active the new active
	 */
	public void setActive(int active) {
		this.active = active;
	}

	/**
	 * Gets the posti.
	 *
	 * @return the posti
	 */
	public String getPosti() {
		// posti and portata must stay Strings because the adapter passes them straight to
		// TextView.setText.
		return this.posti;
	}
	
	/**
	 * Sets the posti.
	 *
	 * @param posti the new posti
	 */
	public void setPosti(String posti) {
		this.posti = posti;
	}
	
	/**
	 * Gets the portata.
	 *
	 * @return the portata
	 */
	public String getPortata() {
		return this.portata;
	}
	
	/**
	 * Sets the portata.
	 *
	 * @param port the new portata
	 */
	public void setPortata(String port) {
		this.portata = port;
	}
	
	/**
	 * Gets the lunghezza.
	 *
	 * @return the lunghezza
	 */
	public String getLunghezza() {
		return this.lunghezza;
	}
	
	/**
	 * Sets the lunghezza.
	 *
	 * @param km the new lunghezza
	 */
	public void setLunghezza(String km) {
		// Stored as received, with no parsing or unit conversion.
		this.lunghezza = km;
	}
	
	/**
	 * Gets the gps.
	 *
	 * @return the gps
	 */
	public String getGps() {
		return this.gps;
	}
	
	/**
	 * Sets the gps.
	 *
	 * @param gpspattern the new gps
	 */
	public void setGps(String gpspattern) {
		// Stored as received, with no format check.
		this.gps = gpspattern;
	}
	
	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	public String getName() {
		// null until set. A TextView shows null as empty text.
		return this.name;
	}
	
	/**
	 * Sets the name.
	 *
	 * @param name the new name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Gets the quota.
	 *
	 * @return the quota
	 */
	public String getQuota() {
		return this.quota;
	}
	
	/**
	 * Sets the quota.
	 *
	 * @param quota the new quota
	 */
	public void setQuota(String quota) {
		this.quota = quota;
	}
	
	/**
	 * Gets the valle.
	 *
	 * @return the valle
	 */
	public String getValle() {
		return this.valle;
	}
	
	/**
	 * Sets the valle.
	 *
	 * @param valle the new valle
	 */
	public void setValle(String valle) {
		this.valle = valle;
	}
	
	/**
	 * Gets the tipo.
	 *
	 * @return the tipo
	 */
	public String getTipo() {
		return this.tipo;
	}
	
	/**
	 * Sets the tipo.
	 *
	 * @param tipo the new tipo
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
