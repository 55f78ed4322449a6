package com.elrito.frre.moduloestudiante.activities.sysacad;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elrito.frre.moduloestudiante.MainActivity;
import com.elrito.frre.moduloestudiante.R;
import com.elrito.frre.moduloestudiante.net.HTMLParser;
import com.elrito.frre.moduloestudiante.net.NetworkTaskHandler;
import com.elrito.frre.moduloestudiante.net.Scraper;

/**
 * Base of the screens that read Sysacad pages: the shared Sysacad client (one session for the
 * whole app), the progress toggle between the loading panel and the content, and the app's
 * numbered dialogs.
 */
public class LinkActivity extends AppCompatActivity {

	protected static final Scraper scraper = new Scraper();

	protected View mHomeFormView;
	protected View mLoginStatusView;
	protected Function<Activity, String> getRequest;
	protected String currentError;

	/**
	 * Lays out a list screen of Sysacad rows (activity_corre_rendir) under a toolbar with the title,
	 * and starts fetching the page of the Intent's "link_extra", handing it to onPage.
	 */
	protected void showSysacadList(CharSequence title, Function<String, Void> onPage) {
		setContentView(R.layout.activity_corre_rendir);
		mHomeFormView = findViewById(R.id.home_form);
		mLoginStatusView = findViewById(R.id.loading_content_status);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		toolbar.setSubtitleTextColor(Color.WHITE);
		setTitle(title);
		toolbar.setSubtitle(getString(R.string.app_name));

		getRequest = makeGetRequest(getIntent().getStringExtra("link_extra"));
		showProgress(true);
		new NetworkTaskHandler(getRequest, onPage).execute((String) null);
	}

	/** The Up arrow of the Sysacad screens goes back to the screen the user came from. */
	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return true;
	}

	public Scraper getScraper() {
		return scraper;
	}

	protected Function<Activity, String> makeGetRequest(final String url) {
		return new Function<Activity, String>() {
			@Override
			public String apply(Activity activity) {
				return scraper.fetchPageHtml(url);
			}
		};
	}

	/**
	 * True when the page is missing or carries a Sysacad error; the error is then shown in
	 * dialog 2.
	 */
	protected boolean checkForErrors(HTMLParser html, String response, Activity activity) {
		if (response == null || response.length() == 0 || html.containsError()) {
			setCurrentError(html.getError() != null ? html.getError() : "El servidor del Sysacad no funciona momentaneamente");
			showMaterialDialog(2);
			return true;
		}
		return false;
	}

	public void showProgress(boolean show) {
		if (mLoginStatusView != null) {
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (mHomeFormView != null) {
			mHomeFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	public void setCurrentError(String currentError) {
		this.currentError = currentError;
	}

	public void showMaterialDialog(int type) {
		MaterialDialog dialog = onCreateMaterialDialog(type);
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * 0 Facebook error, 1 nothing to show, 2 Sysacad error, 4 about, 12 no channel chosen (leads
	 * to the user menu), 13 banned from the chat (leads to the contact section).
	 */
	public MaterialDialog onCreateMaterialDialog(int type) {
		final int leadsTo;
		String content = currentError;
		switch (type) {
			case 4:
				content = "Sysacad movil: tu estado academico, inscripciones, notas y encuestas del Sysacad de la UTN FRRe.";
				leadsTo = -1;
				break;
			case 12:
				leadsTo = 1;
				break;
			case 13:
				leadsTo = 20;
				break;
			case 0:
			case 1:
			case 2:
				leadsTo = -1;
				break;
			default:
				return null;
		}
		return new MaterialDialog.Builder(this)
				.title(R.string.dialog_tittle_label)
				.content(content != null ? content : "")
				.positiveText(R.string.dialog_confirm_response_has_errors_button)
				.icon(ContextCompat.getDrawable(this, R.drawable.ic_launcher))
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						dialog.cancel();
						if (leadsTo != -1) {
							MainActivity.showHomeEspecial(LinkActivity.this, leadsTo);
						}
					}
				}).build();
	}

}
