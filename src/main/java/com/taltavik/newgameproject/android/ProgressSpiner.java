package com.taltavik.newgameproject.android;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

/**
 * Builds the shared spinner that showSpinnerAt places and hideSpinner removes. Run this first, since
 * both dereference progressBar and layoutParams.
 */
public class ProgressSpiner {

    public static RelativeLayout.LayoutParams layoutParams;

    public static void createProgressBar(RelativeLayout mainLayout, Context context) {
        AndroidLauncher.progressBar = new ProgressBar(context);
        AndroidLauncher.progressBar.getIndeterminateDrawable().setColorFilter(0xFF00FFFF, PorterDuff.Mode.MULTIPLY);

        // This single params instance is reused, and showSpinnerAt rewrites its margins on each show.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable.Builder(context).
                sweepSpeed(1f).
                strokeWidth(12f).
                build();
        AndroidLauncher.progressBar.setIndeterminateDrawable(circularProgressDrawable);

    }

}
