/*
 * A bottom-sheet dialog listing purchase links for the current feed item, with one row for each
 * non-empty store URL and a divider after each row. Rows, arrows, dividers and the cancel button
 * are tinted blue or pink by is_blue. Every row has the id btnShare and carries its URL as the
 * view tag, so onClick dismisses the dialog and passes the tag to the callback; the cancel button
 * only dismisses. The dialog never opens the URL itself.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.LibUtil.LogCategory;

public class V6DlgPurchase implements View.OnClickListener
{
	static final LogCategory log = new LogCategory("DlgShareTarget");
	
	public interface Callback
	{
		void onClick(String url);
	}
	
	Dialog       dialog;
	SolvolorFragmentEnv env;
	View         btnCancel;
	Callback     callback;
	boolean      is_blue;
	
	public static Dialog create(SolvolorFragmentEnv env, boolean is_blue, SolvolorFeed f_current, Callback callback)
	{
		V6DlgPurchase p = new V6DlgPurchase();
		p.env      = env;
		p.callback = callback;
		p.is_blue  = is_blue;
		
		p.dialog = new Dialog(env.act, R.style.ShareTargetDialogTheme);
		p.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		p.dialog.setCancelable(true);
		p.dialog.setCanceledOnTouchOutside(true);
		
		LayoutInflater inflater = env.getLayoutInflater();
		View root = inflater.inflate(R.layout.v6_dlg_purchase, null, false);
		p.dialog.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		p.btnCancel = root.findViewById(R.id.btnCancel);
		p.btnCancel.setOnClickListener(p);
		// The cancel button's tint follows is_blue, like the arrows and dividers.
		p.btnCancel.setBackgroundResource(is_blue?R.drawable.state_button_bg_round17_blue:R.drawable.state_button_bg_round17_pink);

		LinearLayout ll = root.findViewById(R.id.llMenu);
		// Any children defined in the layout are removed, so only the generated rows remain.
		ll.removeAllViews();

		// A row is added only for a non-empty URL; if both are empty the menu is blank and only
		// the cancel button is left.
		if(!TextUtils.isEmpty(f_current.recochoku))
		{
			addMenuButton(p, ll, env, is_blue, R.drawable.purchase_rekochoku, "レコチョクで購入", f_current.recochoku);
			addMenuDivider(ll, env, is_blue);
		}
		if(!TextUtils.isEmpty(f_current.amazon))
		{
			addMenuButton(p, ll, env, is_blue, R.drawable.purchase_amazon, "Amazonで購入", f_current.amazon);
			addMenuDivider(ll, env, is_blue);
		}
		
		// Bottom gravity with full width makes the dialog sit like a sheet at the foot of the
		// screen.
		p.dialog.getWindow().setGravity(Gravity.BOTTOM);
		p.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		return p.dialog;
	}
	
	private static void addMenuButton(V6DlgPurchase p, LinearLayout ll, SolvolorFragmentEnv env, boolean is_blue, int resource_image, String text, String url)
	{
		View v = env.getLayoutInflater().inflate(R.layout.v6_btn_purchase_target, ll, false);
		// All rows share btnShare, so the URL stored in the tag is what tells them apart in
		// onClick.
		v.setId(R.id.btnShare);
		v.setTag(url);
		v.setOnClickListener(p);
		
		ImageView image = v.findViewById(R.id.ivIcon);
		ImageView arrow = v.findViewById(R.id.ivArrow);
		TextView  title = v.findViewById(R.id.tvText);
		
		image.setImageResource(resource_image);
		arrow.setImageResource(is_blue ? R.drawable.arrow_right_2854_blue : R.drawable.arrow_right_2854_pink);
		title.setText(text);
		
		ll.addView(v);
	}

	private static void addMenuDivider(LinearLayout ll, SolvolorFragmentEnv env, boolean is_blue)
	{
		View v = new View(env.act);
		// The divider is 0.5dp high, converted to pixels by dp2px_int.
		v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, env.dp2px_int(0.5f)));
		v.setBackgroundColor((is_blue)?0xff7fb8cf:0xffdf9dad);
		ll.addView(v);
	}
	

	@Override
	public void onClick(View v)
	{
		VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[]{v});
		int id = v.getId();
		if(id == R.id.btnCancel)
		{
			dialog.dismiss();
		}
		else if(id == R.id.btnShare)
		{
			// The dialog is dismissed before the callback receives the URL that addMenuButton
			// stored in the tag.
			dialog.dismiss();
			callback.onClick((String)v.getTag());
		}
	}
}
