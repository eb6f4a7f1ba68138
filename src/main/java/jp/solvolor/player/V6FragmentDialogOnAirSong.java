/*
 * Shows an action sheet for an on-air song with up to five optional actions (one list update and
 * four purchase options), plus close and cancel controls. newInstance stores the list-action label
 * and the visibility flags in the arguments. onViewCreated reads them back, hides the disabled
 * buttons and routes every button to the single onClick handler. onClick reports the tap to the
 * visual-tracking hook, calls the listener registered for that button if one is set, and then
 * dismisses. Listeners are set separately through the setter methods and may be left unset.
 */
package jp.solvolor.player;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import io.karte.android.visualtracking.internal.VTHook;

import jp.solvolor.player.databinding.DialogOnAirSongBinding;

public class V6FragmentDialogOnAirSong extends DialogFragment implements View.OnClickListener {
    /**
     * Argument keys; each one pairs a newInstance parameter with the value read back in
     * onViewCreated.
     */
    private static final String ARG_UPDATE_MY_LIST_ACTION_TEXT = "update_my_list_action_text";
    private static final String ARG_IS_SHOW_UPDATE_MY_LIST_ACTION = "is_show_update_my_list_action";
    private static final String ARG_IS_SHOW_AMAZON_PURCHASE = "ARG_IS_SHOW_AMAZON_PURCHASE";
    private static final String ARG_IS_SHOW_RECOCHOKU_PURCHASE= "ARG_IS_SHOW_RECOCHOKU_PURCHASE";
    private static final String ARG_IS_SHOW_TICKET_PURCHASE = "ARG_IS_SHOW_TICKET_PURCHASE";
    private static final String ARG_IS_SHOW_GOODS_PURCHASE = "ARG_IS_SHOW_GOODS_PURCHASE";


    private DialogOnAirSongBinding binding;
    private PurchaseAmazonListener purchaseAmazonListener;
    private PurchaseRecochokuListener purchaseRecochekuListener;
    private PurchaseTicketListenr purchaseTicketListenr;
    private PurchaseGoodsListener purchaseGoodsListener;
    private UpdateMyListListener updateMyListListener;
    private CancelListener cancelListener;

    public static V6FragmentDialogOnAirSong newInstance(String updateMyListActionText, boolean isShowUpdateMyListAction
            , boolean isShowPurchaseAmazon, boolean isShowPurchaseRecochoku, boolean isShowPurchaseTicket, boolean isShowPurchaseGoods) {
        Bundle args = new Bundle();
        args.putString(ARG_UPDATE_MY_LIST_ACTION_TEXT, updateMyListActionText);
        args.putBoolean(ARG_IS_SHOW_UPDATE_MY_LIST_ACTION, isShowUpdateMyListAction);
        args.putBoolean(ARG_IS_SHOW_AMAZON_PURCHASE, isShowPurchaseAmazon);
        args.putBoolean(ARG_IS_SHOW_RECOCHOKU_PURCHASE, isShowPurchaseRecochoku);
        args.putBoolean(ARG_IS_SHOW_TICKET_PURCHASE, isShowPurchaseTicket);
        args.putBoolean(ARG_IS_SHOW_GOODS_PURCHASE, isShowPurchaseGoods);
        V6FragmentDialogOnAirSong fragment = new V6FragmentDialogOnAirSong();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DialogOnAirSongBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Without arguments the method returns before any listener is attached. In that case no
        // button reacts to taps, and the layout's own text and visibility stay as they are.
        if (null == arguments) {
            return;
        }

        // The defaults apply when a key is missing: the label falls back to the add-to-my-list
        // string and every button is shown. Bundle.getString also returns the default when null
        // was stored, so passing a null label to newInstance gives the same fallback text.
        String updateMyListActionText = arguments.getString(ARG_UPDATE_MY_LIST_ACTION_TEXT, getString(R.string.on_air_add_to_my_list));
        boolean isShowUpdateMyListAction = arguments.getBoolean(ARG_IS_SHOW_UPDATE_MY_LIST_ACTION, true);
        boolean isShowPurchaseAmazon = arguments.getBoolean(ARG_IS_SHOW_AMAZON_PURCHASE, true);
        boolean isShowPurchaseRecochoku = arguments.getBoolean(ARG_IS_SHOW_RECOCHOKU_PURCHASE, true);
        boolean isShowPurchaseTicket = arguments.getBoolean(ARG_IS_SHOW_TICKET_PURCHASE, true);
        boolean isShowPurchaseGoods = arguments.getBoolean(ARG_IS_SHOW_GOODS_PURCHASE, true);

        binding.tvUpdateMyList.setText(updateMyListActionText);
        // Hidden buttons use GONE rather than INVISIBLE, so they take no space and the remaining
        // buttons close up.
        binding.btnUpdateMyList.setVisibility(isShowUpdateMyListAction ? View.VISIBLE : View.GONE);
        binding.btnPurchaseAmazon.setVisibility(isShowPurchaseAmazon ? View.VISIBLE : View.GONE);
        binding.btnPurchaseRecochoku.setVisibility(isShowPurchaseRecochoku ? View.VISIBLE : View.GONE);
        binding.btnPurchaseTicket.setVisibility(isShowPurchaseTicket ? View.VISIBLE : View.GONE);
        binding.btnPurchaseGoods.setVisibility(isShowPurchaseGoods ? View.VISIBLE : View.GONE);

        // All buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        binding.btnUpdateMyList.setOnClickListener(this);
        binding.btnPurchaseAmazon.setOnClickListener(this);
        binding.btnPurchaseRecochoku.setOnClickListener(this);
        binding.btnPurchaseTicket.setOnClickListener(this);
        binding.btnPurchaseGoods.setOnClickListener(this);
        binding.btnClose.setOnClickListener(this);
        binding.btnCancel.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must run before content is added to the window, which is why the title is
        // removed here while the dialog is created, before the fragment's view is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // Every tap is reported to the tracking library first, whichever button it came from,
        // before the per-button listener runs.
        VTHook.hookAction("android.view.View$OnClickListener#onClick", new Object[] { view });
        switch (view.getId()) {
            case R.id.btn_purchase_amazon:
                if (purchaseAmazonListener != null){
                    purchaseAmazonListener.onClick();
                }
                break;
            case R.id.btn_purchase_recochoku:
                if (purchaseRecochekuListener != null){
                    purchaseRecochekuListener.onClick();
                }
                break;
            case R.id.btn_purchase_ticket:
                if (purchaseTicketListenr != null){
                    purchaseTicketListenr.onClick();
                }
                break;
            case R.id.btn_purchase_goods:
                if (purchaseGoodsListener != null){
                    purchaseGoodsListener.onClick();
                }
                break;
            case R.id.btn_update_my_list:
                if (updateMyListListener != null) {
                    updateMyListListener.onClick();
                }
                break;
            // Cancel and close fall through to the same case, so both reach the one cancel
            // listener.
            case R.id.btn_cancel:
            case R.id.btn_close:
                if (cancelListener != null) {
                    cancelListener.onClick();
                }
                break;
        }
        // Dismissal follows every click whether or not a listener was set, so the sheet never
        // stays open after a choice.
        dismiss();
    }

    /**
     * Replaces any earlier purchase listener. Passing null turns off the callback, but the button
     * still dismisses the sheet.
     */
    public void setOnPurchaseAmazonLister(PurchaseAmazonListener amazonLister) {
        purchaseAmazonListener = amazonLister;
    }

    public interface PurchaseAmazonListener {
        void onClick();
    }

    public void setOnPurchaseRecochokuLister(PurchaseRecochokuListener recochokuListener) {
        purchaseRecochekuListener = recochokuListener;
    }

    public interface PurchaseRecochokuListener {
        void onClick();
    }

    public void setOnPurchaseTicketListenr(PurchaseTicketListenr ticketListenr) {
        purchaseTicketListenr = ticketListenr;
    }

    public interface PurchaseTicketListenr {
        void onClick();
    }

    public void setOnPurchaseGoodsListener(PurchaseGoodsListener goodsListener) {
        purchaseGoodsListener = goodsListener;
    }

    public interface PurchaseGoodsListener {
        void onClick();
    }

    public void setOnUpdateMyListListener(UpdateMyListListener updateMyListListener) {
        this.updateMyListListener = updateMyListListener;
    }

    public interface UpdateMyListListener {
        void onClick();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface CancelListener {
        void onClick();
    }
}
