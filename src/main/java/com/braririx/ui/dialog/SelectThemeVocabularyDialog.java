package com.braririx.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braririx.R;
import com.braririx.Support;
import com.braririx.Utils;
import com.braririx.data.model.Glist;
import com.braririx.data.model.Theme;
import com.braririx.ui.views.CBLabeled;
import com.braririx.ui.views.RadioLabeled;

import java.util.ArrayList;

/**
 * Dialog selecteur de valeur
 * 
 */
public class SelectThemeVocabularyDialog extends Dialog {

	/**
	 * Display-mode codes, kept at distinct values. type_affichage stores one of them but nothing
	 * here reads it.
	 */
	public static final int SHOW_ID_AND_LABEL = 126;
	public static final int SHOW_LABEL = 123;
	public static final int SHOW_TEL = 127;
	public static final int SHOW_VALUE = 124;
	public static final int SHOW_VALUE_AND_LABEL = 125;

	public static final int SHOW_ID_AND_LABEL_TRAIT = 128;

	private ImageView bt_close;

	/** Liste des themes */
	public Glist<Theme> list;

	/** S'il y a la possibilite d'en choisir plusieurs */
	private boolean multiple;

	private Button bt_finish;

	private Activity activity;

	private int type_affichage;

	private ArrayList<Integer> initValue;

	private ImageAndColor ic;

	/** Gestion du radio bouton de la liste */
	private int idxPrevSelected = -1;

	/** Personnal click action associated with finish button ... */
	private View.OnClickListener handlerFinish = null;

	/** Si il faut forcer le bouton de validation */
	private boolean force = false;

	TextView title;
	String titleOfPopup = "";

	/**
	 * The initial selection is read from each theme's isSelected flag. The dialog then writes
	 * choices straight back into the same Theme objects.
	 */
	public SelectThemeVocabularyDialog(Activity activity, Glist<Theme> list,
			boolean multiple, int type, String s) {
		super(activity);
		this.activity = activity;
		this.list = list;
		this.multiple = multiple;
		this.type_affichage = type;
		initValue = new ArrayList<Integer>();
		this.titleOfPopup = s;

	}

	/**
	 * Call this before the dialog is shown. onCreate and fillList read force to pick the button
	 * label, the row widget and whether to keep the initial selection.
	 */
	public void forceButton() {
		this.force = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_option);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		ic = new ImageAndColor(Utils.d(activity, R.drawable.popup_icon_list),
				Utils.c(activity, R.color.GREEN));
		ImageView popupIcon = (ImageView) findViewById(R.id.icon);
		if (popupIcon != null) {
			roundIcon(popupIcon);
		}
		bt_close = (ImageView) findViewById(R.id.close);
		// Initialize the title of the popup.
		this.title = (TextView) findViewById(R.id.title);
		title.setText(titleOfPopup);

		bt_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without force the close button keeps whatever was toggled. With force the
				// initValue rows are re-checked, after all rows in multiple mode, or the current
				// row in single mode, are cleared.
				if (force) // If we click on the close button, and that the
							// finish button is activated, we need to restore
							// the initial selection.
				{
					if (multiple) {
						setAllState(false,
								(LinearLayout) findViewById(R.id.ctList));
					} else if (idxPrevSelected >= 0 && idxPrevSelected < list.getList().size()) {
						list.getList().get(idxPrevSelected).setSelected(false);
					}
					for (int selected : initValue) {
						updateCheckedforIndex(selected, true,
								(LinearLayout) findViewById(R.id.ctList));
					}
				}

				SelectThemeVocabularyDialog.this.dismiss();
			}
		});

		bt_finish = (Button) findViewById(R.id.bt_finish);
		String s = force ? "interface.validate" : "interface.tm_afficher";
		bt_finish
				.setText(Utils.firstUCase(Support.getText(activity, s, R.string.button_ok)));

		// Use custom click if possible
		bt_finish
				.setOnClickListener(handlerFinish == null ? clickHandler
						: handlerFinish);

		// normalize initial selection
		if (multiple) {
			// In multiple mode without force, all prior selections are cleared, so initValue stays
			// empty and the list starts unchecked.
			if (!force) {
				fixMultichecked();
			}
		} else {
			// In single mode without force, checking a row clicks the finish button itself, so the
			// button is hidden.
			if (!force) {
				bt_finish.setVisibility(View.GONE);
			}
		}

		fillList();
	}

	private void roundIcon(ImageView popupIcon) {
		int iconSize = Utils.percentWidthToPixels(activity.getBaseContext(),
				15.5);
		int strokeWidth = Utils.percentWidthToPixels(
				activity.getBaseContext(), 1.0);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(ic.getColor());
		// A radius of half the size rounds a square icon into a circle. For example, an iconSize
		// of 155 px gives a radius of 77 px after integer division.
		gd.setCornerRadius(iconSize / 2);
		gd.setStroke(strokeWidth,
				Utils.c(activity.getBaseContext(), R.color.white));
		popupIcon.setBackgroundDrawable(gd);
		popupIcon.setImageDrawable(ic.getImage());
	}

	public void setHandlerFinish(View.OnClickListener l) {
		this.handlerFinish = l;
	}

	/** Listener par defaut du bouton de validation : ferme le dialog */
	View.OnClickListener clickHandler = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SelectThemeVocabularyDialog.this.dismiss();
		}
	};

	/** Liste des option */
	public Glist<Theme> getList() {
		return list;
	}

	private void fixMultichecked() {
		for (int i = 0; i < list.getList().size(); i++) {
			list.getList().get(i).setSelected(false);
		}
	}

	private void fillList() {

		final LinearLayout ctList = (LinearLayout) findViewById(R.id.ctList);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.topMargin = Utils
				.dimPx(getContext(), R.dimen._8sdp);
		
		// This defaults to row 0 when no theme is selected. In single mode, getSelected then
		// returns the first theme.
		idxPrevSelected = 0;
		for (int i = 0; i < list.getList().size(); i++) {
			final int idx = i;
			// Row i is added as child i of ctList, and updateCheckedforIndex relies on that
			// matching index.
			Theme theme = list.getList().get(i);

			// Radio rows are used only in the forced single mode. Every other mode uses
			// checkboxes.
			final CBLabeled cb = (force && !multiple) ? new RadioLabeled(
					activity, null) : new CBLabeled(activity, null);
			cb.setLayoutParams(layout);
			if (i == 0)
				layout.topMargin = Utils
						.dimPx(getContext(), R.dimen._8sdp);
				

			if (theme.isSelected()) {
				if (multiple == false) {
					idxPrevSelected = i;
				}
				initValue.add(i);
			}

			View.OnClickListener listenner = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Inverse l'etat de la case cliquee
					updateCheckedforIndex(idx, !cb.getState(), ctList);
				}
			};

			cb.setupWith(i, theme.isSelected(), theme.getTheme(), listenner);
			ctList.addView(cb);
		}
	}

	/**
	 * Met a jour les checkbox a cocher ou decocher tout
	 * 
	 * @param selectAll
	 */
	private void setAllState(boolean selectAll, LinearLayout ctList) {
		int count = ctList.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = ctList.getChildAt(i);
			Object obj = v.getTag();
			if (obj != null && obj == Integer.valueOf(1000)) // Le titre
			{
				continue;
			}
			if (force && !multiple) {
				((RadioLabeled) v).setState(selectAll);
			} else
				((CBLabeled) v).setState(selectAll);
			// This also writes the state into the theme list, and it is only reached in multiple
			// mode, so no auto-finish click fires.
			updateCheckedforIndex(i, selectAll, ctList);
		}
	}

	private void setAllStateBis(boolean selectAll, LinearLayout ctList) {
		int count = ctList.getChildCount();
		for (int i = 1; i < count; i++) {
			View v = ctList.getChildAt(i);
			Object obj = v.getTag();
			if (obj != null && obj == Integer.valueOf(1000)) // Le titre
			{
				continue;
			}
			if (force && !multiple) {
				((RadioLabeled) v).setState(selectAll);
			} else
				((CBLabeled) v).setState(selectAll);
			updateCheckedforIndex(i, selectAll, ctList);
		}
	}

	private void updateCheckedforIndex(int idx, boolean state,
			LinearLayout ctList) {
		// Negative indexes are ignored.
		if (idx < 0)
			return;

		if (!force || multiple) {
			// On desactive les autres si l'on est pas en multi mode.
			if (!multiple) {
				// In single mode the previous row is cleared before the new one is set. Clicking
				// the already checked row therefore leaves nothing checked and does not finish.
				if (idxPrevSelected >= 0) {
					CBLabeled prev = (CBLabeled) ctList
							.getChildAt(idxPrevSelected);
					prev.setState(false);
					list.getList().get(idxPrevSelected).setSelected(false);
					idxPrevSelected = idx;
				}
			}

			CBLabeled sel = (CBLabeled) ctList.getChildAt(idx);
			sel.setState(state);
			list.getList().get(idx).setSelected(state);
			if (!multiple && state) {
				// On ne peut en selectionner qu'un seul a la fois.
				// Lancer directement le bouton de validation
				bt_finish.performClick();
			}
		} else if (idxPrevSelected >= 0) { // Radio mode: exactly one theme
											// stays selected.
			if (idxPrevSelected != idx) {
				RadioLabeled prev = (RadioLabeled) ctList
						.getChildAt(idxPrevSelected);
				prev.setState(false);
				list.getList().get(idxPrevSelected).setSelected(false);
				idxPrevSelected = idx;
			}
			RadioLabeled sel = (RadioLabeled) ctList.getChildAt(idx);
			sel.setState(true);
			list.getList().get(idx).setSelected(true);
		}
	}

	/**
	 * This is only tracked in single mode. In multiple mode it stays at the first theme.
	 */
	public Theme getSelected() {
		return this.list.getList().get(idxPrevSelected);
	}
}
