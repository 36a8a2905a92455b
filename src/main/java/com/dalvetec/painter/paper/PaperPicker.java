/*
 * Shows a dialog of paper tiles: one for id 0 and one for each id from 1 to 7 and from 10 to 18,
 * each previewing its texture. Tapping a tile makes that paper current, updates the background
 * color, requests a redraw and dismisses the dialog. The Cancel button or a back press only
 * dismiss it. In every case the caller's dismiss listener runs, so the caller can react whether or
 * not the paper changed. The dialog is held in a static field because the tile handlers dismiss it
 * through that field.
 */
package com.dalvetec.painter.paper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvetec.infinitestudio.MainView;
import com.dalvetec.infinitestudio.Strings;
import com.dalvetec.infinitestudio.sketchbook.paper.PaperManager;
import com.dalvetec.painterfull.R;

public class PaperPicker {

    /**
     * Assigned after create and just before show. The tile handlers read it on click, which can
     * only happen once the dialog is showing, so it is set by then. A second call to show replaces
     * it.
     */
    private static AlertDialog alert;
    /**
     * Base context of the last activity passed to show.
     */
    private static Context context;

    public static void show(Activity container, DialogInterface.OnDismissListener onDismissListener) {

        context = container.getBaseContext();

        // The builder receives the activity itself, because a dialog window needs an activity
        // context.
        AlertDialog.Builder builder = new AlertDialog.Builder(container);
        // Inflated with a null root because setView later makes the dialog its parent; every tile
        // below is looked up in this layout by its id.
        RelativeLayout items = (RelativeLayout) container.getLayoutInflater().inflate(R.layout.paper_picker, null);

        // Tile for id 0. PainterPaperTypes has no case for 0, so with that class as paperTypes
        // this tile previews paper_none.
        PaperView paper_0 = items.findViewById(R.id.paper_0);
        paper_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is set before updateBackgroundColor and the redraw so both see the new
                // paper. Dismiss comes last and triggers the caller's dismiss listener.
                PaperManager.setPaperType(0);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        // Each preview bitmap is decoded here when the dialog opens, 17 in all, and handed to its
        // tile with colorize false.
        Bitmap colored = PaperManager.paperTypes.getPaperResource(0);
        paper_0.setResource(colored, false);

        // Tiles 1 to 7 follow the same pattern. The view id and the PainterPaperTypes constant in
        // each block must name the same paper, or the preview and the chosen paper will differ.
        PaperView paper_1 = items.findViewById(R.id.paper_1);
        paper_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_1);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_1);
        paper_1.setResource(colored, false);

        PaperView paper_2 = items.findViewById(R.id.paper_2);
        paper_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_2);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_2);
        paper_2.setResource(colored, false);

        PaperView paper_3 = items.findViewById(R.id.paper_3);
        paper_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_3);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_3);
        paper_3.setResource(colored, false);

        PaperView paper_4 = items.findViewById(R.id.paper_4);
        paper_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_4);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_4);
        paper_4.setResource(colored, false);

        PaperView paper_5 = items.findViewById(R.id.paper_5);
        paper_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_5);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_5);
        paper_5.setResource(colored, false);

        PaperView paper_6 = items.findViewById(R.id.paper_6);
        paper_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_6);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_6);
        paper_6.setResource(colored, false);

        PaperView paper_7 = items.findViewById(R.id.paper_7);
        paper_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_7);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_7);
        paper_7.setResource(colored, false);

        // Ids jump from 7 to 10, matching the constants in PainterPaperTypes, so no tiles are
        // looked up for 8 or 9.
        PaperView paper_10 = items.findViewById(R.id.paper_10);
        paper_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_10);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_10);
        paper_10.setResource(colored, false);

        PaperView paper_11 = items.findViewById(R.id.paper_11);
        paper_11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_11);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_11);
        paper_11.setResource(colored, false);

        PaperView paper_12 = items.findViewById(R.id.paper_12);
        paper_12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_12);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_12);
        paper_12.setResource(colored, false);

        PaperView paper_13 = items.findViewById(R.id.paper_13);
        paper_13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_13);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_13);
        paper_13.setResource(colored, false);

        PaperView paper_14 = items.findViewById(R.id.paper_14);
        paper_14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_14);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_14);
        paper_14.setResource(colored, false);

        PaperView paper_15 = items.findViewById(R.id.paper_15);
        paper_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_15);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_15);
        paper_15.setResource(colored, false);

        PaperView paper_16 = items.findViewById(R.id.paper_16);
        paper_16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_16);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_16);
        paper_16.setResource(colored, false);

        PaperView paper_17 = items.findViewById(R.id.paper_17);
        paper_17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_17);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_17);
        paper_17.setResource(colored, false);

        // Last tile, id 18, the highest id PainterPaperTypes maps.
        PaperView paper_18 = items.findViewById(R.id.paper_18);
        paper_18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaperManager.setPaperType(PainterPaperTypes.PAPER_18);
                PaperManager.updateBackgroundColor();
                MainView.redraw();
                alert.dismiss();
            }
        });
        colored = PaperManager.paperTypes.getPaperResource(PainterPaperTypes.PAPER_18);
        paper_18.setResource(colored, false);

        // The inflated tiles become the dialog's whole content.
        builder.setView(items);
        builder.setCancelable(true);
        // Cancel only dismisses, so the paper stays as it was, but the dismiss listener still
        // runs.
        builder.setNegativeButton(Strings.get(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        // alert must be assigned before show so the tile handlers have a dialog to dismiss.
        alert = builder.create();
        // Set on the built dialog, so every way of closing it (tile tap, Cancel or back press)
        // reaches the caller.
        alert.setOnDismissListener(onDismissListener);
        // show returns at once; the user's choice arrives later through the click handlers and the
        // dismiss listener.
        alert.show();
    }

}
