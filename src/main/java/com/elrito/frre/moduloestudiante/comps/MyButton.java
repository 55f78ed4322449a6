/*
 * Extends the material Button so it can be inflated from layout XML, and carries a HomePageLinks
 * value that getEnumLink returns.
 */
package com.elrito.frre.moduloestudiante.comps;

import android.content.Context;
import android.util.AttributeSet;

import com.elrito.frre.moduloestudiante.constants.HomePageLinks;
import com.rey.material.widget.Button;

/**
 * A button that opens a Sysacad page.
 */
public class MyButton extends Button {

	private HomePageLinks enumLink;

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HomePageLinks getEnumLink() {
		return enumLink;
	}

}
