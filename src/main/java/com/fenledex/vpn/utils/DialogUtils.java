/*
 * Builds the app's confirmation dialogs, each with a Mobvista native ad in its ll_ad area. Each
 * show method inflates its layout and makes an AlertDialog that outside taps can't close. Its
 * buttons dismiss the dialog, call the caller's listener and report the click for page Main. The
 * ad load starts through initMobvistaAD before the dialog is shown. The connection-failure dialog
 * adds two more buttons, which ConnectFailListener serves.
 */
package com.fenledex.vpn.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenledex.vpn.R;
import com.fenledex.vpn.datareport.DataReport;
import com.fenledex.vpn.datareport.Fields;
import com.fenledex.vpn.datareport.ReportUtils;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.Map;

public class DialogUtils {
    
    /**
     * title is a string resource id written to tv_title, and the OK button is relabelled as quit.
     * The Back key still cancels an AlertDialog by default, and that calls neither callback.
     */
    public static void showQuitDialog(final Context context, int title, final DialogClickListener dialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View customView = View.inflate(context, R.layout.ad_dialog_quit, null);
        builder.setView(customView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        TextView tv_title = customView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView  btn_ok = customView.findViewById(R.id.btn_ok);
        btn_ok.setText(R.string.quit);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                dialogClickListener.onYesClick();
                DataReport.send("Click", ReportUtils.getDialogClick("ActionItem_dialog_quit_quit", "Main"));
            }
        });
        TextView  btn_cancel = customView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                dialogClickListener.onNoClick();
                DataReport.send("Click", ReportUtils.getDialogClick("ActionItem_dialog_quit_cancel", "Main"));
            }
        });
        // The ad load starts before show(), and the dialog is passed along so an ad click closes
        // it.
        initMobvistaAD("ad_dialog_quit",Constants.AD_Unit_ID_ad_dialog_quit,context,customView,alertDialog);
        alertDialog.show();
    }

    /**
     * Follows the same pattern as showQuitDialog, but here tv_title is made visible explicitly and
     * gets a fixed confirmation string.
     */
    public static void showDisconnectedDialog(final Context context,final DialogClickListener dialogClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View customView = View.inflate(context, R.layout.ad_dialog_disconnect, null);
        builder.setView(customView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        TextView tv_title = customView.findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.are_you_sure);
        TextView  btn_ok = customView.findViewById(R.id.btn_ok);
        btn_ok.setText(R.string.disconnected);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                dialogClickListener.onYesClick();
                DataReport.send("Click", ReportUtils.getDialogClick("ActionItem_dialog_disconnect_disconnect", "Main"));
            }
        });
        TextView  btn_cancel = customView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                dialogClickListener.onNoClick();
                DataReport.send("Click", ReportUtils.getDialogClick("ActionItem_dialog_disconnect_cancel", "Main"));
            }
        });
        initMobvistaAD("ad_dialog_disconnect",Constants.AD_Unit_ID_ad_dialog_disconnect,context,customView,alertDialog);
        alertDialog.show();
    }

    /**
     * Has four exits, each dismissing the dialog first: retry maps to onYesClick, cancel to
     * onNoClick, and the two extra buttons to onTryHotClick and onChangeServerClick.
     */
    public static void showConnectionFailDialog(final Context context,  final ConnectFailListener dialogClickListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View customView = View.inflate(context, R.layout.ad_dialog_connect_fail, null);
        builder.setView(customView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        TextView tv_title = customView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.network_error);
        TextView  btn_ok = customView.findViewById(R.id.btn_ok);
        btn_ok.setText(R.string.retry);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                dialogClickListener.onYesClick();
                DataReport.send("Click", ReportUtils.getDialogClick("ActionItem_dialog_connect_fail_retry", "Main"));
            }
        });
        TextView  btn_cancel = customView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                dialogClickListener.onNoClick();
                DataReport.send("Click", ReportUtils.getDialogClick("ActionItem_dialog_connect_fail_cancel", "Main"));
            }
        });
        customView.findViewById(R.id.btn_try_hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                dialogClickListener.onTryHotClick();
                DataReport.send("Click", ReportUtils.getDialogClick("ActionItem_dialog_connect_fail_try_hot", "Main"));
            }
        });
        customView.findViewById(R.id.btn_change_server).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                dialogClickListener.onChangeServerClick();
                DataReport.send("Click", ReportUtils.getDialogClick("ActionItem_dialog_connect_fail_change_server", "Main"));
            }
        });
        initMobvistaAD("ad_dialog_connect_fail",Constants.AD_Unit_ID_ad_dialog_connect_fail,context,customView,alertDialog);
        alertDialog.show();
    }
    
    /**
     * Callbacks for the two main buttons; each runs after the dialog is dismissed and before the
     * click is reported.
     */
    public interface DialogClickListener{
        void onYesClick();
        void onNoClick();
    }

    /**
     * Used only by showConnectionFailDialog, whose layout has the try-hot and change-server
     * buttons.
     */
    public interface ConnectFailListener extends DialogClickListener{
        void onTryHotClick();
        void onChangeServerClick();
    }

    /**
     * Creates one native handler per dialog for the given unit and loads into ll_ad. The handler
     * is kept so the refresh menu reloads into the same views. adname labels the reports, and
     * passing the dialog makes an ad click dismiss it.
     */
    private static void initMobvistaAD(final @Fields.ADName String adname, final String unitId, final Context context, final View parentView, final AlertDialog alertDialog){
        final View ll_ad = parentView.findViewById(R.id.ll_ad);
        Map<String, Object> itemMap = MvNativeHandler.getNativeProperties(unitId);
        // Limits the handler to a single ad, compared with the 20 per unit that preLoadMobVista
        // caches.
        itemMap.put("ad_num", 1);
        final MvNativeHandler mNativeHandle = new MvNativeHandler(itemMap, context);
        ADUtils.loadMobvistaNative(mNativeHandle,ll_ad,"Main",adname,alertDialog);

        final ImageView iv_refresh = ll_ad.findViewById(R.id.iv_refresh);
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu =new PopupMenu(context,iv_refresh);
                popupMenu.getMenuInflater().inflate(R.menu.popup_menu,popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        ADUtils.loadMobvistaNative(mNativeHandle,ll_ad,"Main",adname,alertDialog);
                        return true;
                    }
                });
                popupMenu.show();
            }
        });


    }
}
