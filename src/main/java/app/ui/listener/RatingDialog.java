package app.ui.listener;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

import com.welmenex.irib.App;
import com.welmenex.tdh.visor.R;

import app.update.model.AppVersion;

import d.b.a.i_2;
import d.m.a.k_2;

public class RatingDialog extends k_2 {

    @Override
    public Dialog h(Bundle savedInstanceState) {
        App app = App.getApplication();
        AppVersion updateInfo = app.updateInfo;
        boolean force = updateInfo.version >= App.getVersionCode();

        View view = this.requireActivity().getLayoutInflater().inflate(R.layout.update_app_dialog, null);
        Button releaseNotesBtn = view.findViewById(R.id.update_details_btn);
        TextView releaseNotes = view.findViewById(R.id.update_details);
        releaseNotesBtn.setOnClickListener(new ReleaseNotesClickListener(releaseNotes));
        releaseNotes.setText(updateInfo.latestChanges);

        i_2.a builder = new i_2.a(this.requireActivity(), R.style.DialogTheme);
        builder.a.q = view;
        builder.c(R.string.dialog_update_title);
        DialogInterface.OnClickListener listener;
        int textVal;
        if (force) {
            AlertController.b params = builder.a;
            params.f = params.a.getText(R.string.dialog_update_force);
            listener = new ForceUpdateClickListener(this, updateInfo);
            params = builder.a;
            params.g = params.a.getText(R.string.dialog_update_now);
            builder.a.h = listener;
            textVal = R.string.dialog_update_exit;
            listener = new ExitAppClickListener(this);
        } else {
            AlertController.b params = builder.a;
            params.f = params.a.getText(R.string.dialog_update_notify);
            listener = new UpdateNowClickListener(this, updateInfo);
            params = builder.a;
            params.g = params.a.getText(R.string.dialog_update_now);
            builder.a.h = listener;
            textVal = R.string.dialog_update_later;
            listener = new LaterClickListener(this);
        }

        AlertController.b params = builder.a;
        params.i = params.a.getText(textVal);
        builder.a.j = listener;

        this.g = !force;
        if (this.l_2 != null) {
            this.l_2.setCancelable(!force);
        }

        return builder.a();
    }
}
