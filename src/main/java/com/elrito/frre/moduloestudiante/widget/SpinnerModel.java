package com.elrito.frre.moduloestudiante.widget;

/**
 * An entry of the notification channel spinner: title, drawable name and description.
 */
public class SpinnerModel {

	private String tittle;
	private String image;
	private String descrip;

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDescrip() {
		return descrip;
	}

	public void setDescrip(String descrip) {
		this.descrip = descrip;
	}

}
