/*
 * Shows a cancellable, untitled dialog with a doctor's name as its heading and a bio below it. The
 * constructor only stores the two strings. onCreate sets up a transparent, full-width, centered
 * window and then fills the views, which exist only after setContentView.
 */
package com.quatavel.app.appointment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velrerix.medico.app.R;

public class DoctorBioDialog extends Dialog {

    private Context context;
    private TextView tvTitle, tvDescription;
    private String doctorName, doctorDescription;

    public DoctorBioDialog(Context context, String doctorName, String doctorDescription) {
        super(context);
        this.context = context;
        this.doctorName = doctorName;
        this.doctorDescription = doctorDescription;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);

        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come before initialization, whose findViewById calls need the inflated layout.
        setContentView(R.layout.dialog_doctor_bio);

        // Width spans the screen while height wraps the content; this is applied after the content
        // view is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initialization();
    }

    private void initialization() {
        tvTitle = findViewById(R.id.tvTitle);
        tvDescription = findViewById(R.id.tvDescription);

        // The heading is the name prefixed with "About ", so a null name shows as "About null".
        tvTitle.setText("About " + doctorName);

        tvDescription.setText(doctorDescription);

    }
}
