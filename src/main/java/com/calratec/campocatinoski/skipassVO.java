/*
 * Holds one ski pass offer as plain strings: price, type, description, season and a validity
 * range. skipassFragment fills the price, type, description and season from each JSON object,
 * storing the price with the euro sign already appended, and collects the objects in the list
 * given to SkipassAdapter.
 */
package com.calratec.campocatinoski;

import java.io.Serializable;

public class skipassVO implements Serializable {
    /**
     * A fixed serial version keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1023912L;
    private String costo;
    private String tipologia;
    private String descrizione;
    private String valido_al;
    private String valido_dal;
    private String stagione;



    //accessors

    public String getStagione() {
        return stagione;
    }

    public void setStagione(String stag) {
        this.stagione = stag;
    }


    public String getcosto() {
        return costo;
    }

    public void setcosto(String costo) {
        this.costo = costo;
    }

    public String gettipologia() {
        return tipologia;
    }

    public void settipologia(String tipologia) {
        this.tipologia = tipologia;
    }


    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String name) {
        this.descrizione = name;
    }

    public String getvalido_al() {
        return valido_al;
    }

    public void setvalido_al(String valido_al) {
        this.valido_al = valido_al;
    }

    public String getvalido_dal() {
        return valido_dal;
    }

    public void setvalido_dal(String valido_dal) {
        this.valido_dal = valido_dal;
    }
}
