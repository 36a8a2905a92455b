/*
 * Builds and shows a dialog of paper preview tiles inflated from a layout. Each tile's click
 * handler sets that paper type on PaperManager, recomputes the background color, asks MainView to
 * redraw and then dismisses the dialog through the static alert field. The caller's dismiss
 * listener is attached to the dialog, so it runs after a tile tap, the Cancel button or a back
 * press alike.
 */
package com.drabelio.sketch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalvetec.painterfull.R;

public class PaperPicker
{
	/**
	 * Static so that the click handlers, created before the dialog exists, can reach it; it is
	 * assigned at create time, before any tile can be tapped. A later call to show replaces it, so
	 * the handlers dismiss the newest dialog.
	 */
	private static AlertDialog alert;
	private static Context context;
	
	/**
	 * Each call inflates a fresh layout and creates a new dialog; it must be called on the UI
	 * thread, as Android dialogs require.
	 */
	public static void show(Activity a, DialogInterface.OnDismissListener listener)
	{
		context = a.getBaseContext();
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(a);
		// Inflated with no parent; the builder attaches the view at setView below.
		RelativeLayout items = (RelativeLayout) a.getLayoutInflater().inflate(R.layout.paper_picker, null);
		
		PaperView paper;
		// The cast requires the view under each id to be a PaperView, or it throws
		// ClassCastException.
		paper = (PaperView) items.findViewById(R.id.paper_0);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The type is set before updateBackgroundColor and redraw so that both work from
				// the new choice.
				PaperManager.setPaperType(0);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				// Dismissing fires the caller's listener, which is attached further down.
				alert.dismiss();	
			}
		});
		// false makes the tile load its bitmap with PaperManager.getPaperFromId on the resource id
		// returned for type 0, rather than with getPaper.
		paper.setResource(PaperManager.getPaperResource(0), false);
		
		// Tiles for types 1 to 7 follow the same pattern, and each tile id matches its paper type.
		paper = (PaperView) items.findViewById(R.id.paper_1);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(1);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(1), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_2);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(2);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(2), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_3);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(3);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(3), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_4);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(4);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(4), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_5);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(5);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(5), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_6);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(6);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(6), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_7);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(7);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(7), false);
		
		
		// From here the ids and paper types run 10 to 18, and the type passed always equals the
		// number in the tile id.
		paper = (PaperView) items.findViewById(R.id.paper_10);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(10);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(10), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_11);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(11);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(11), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_12);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(12);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(12), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_13);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(13);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(13), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_14);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(14);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(14), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_15);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(15);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(15), false);
		
		
		paper = (PaperView) items.findViewById(R.id.paper_16);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(16);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(16), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_17);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(17);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(17), false);
		
		paper = (PaperView) items.findViewById(R.id.paper_18);
		paper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PaperManager.setPaperType(18);
				PaperManager.updateBackgroundColor();
				MainView.redraw();
				alert.dismiss();	
			}
		});
		paper.setResource(PaperManager.getPaperResource(18), false);
		
		
		
		// The inflated layout of tiles becomes the dialog's content.
		builder.setView(items);

		builder.setCancelable(true);
		// Cancel only closes the dialog and leaves the paper type unchanged, but the caller's
		// dismiss listener still runs.
		builder.setNegativeButton(Strings.get(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.setCancelable(true);
		
		// Created before the listener is attached and the dialog is shown; alert now refers to
		// this dialog, which the tile handlers dismiss.
		alert = builder.create();
		alert.setOnDismissListener(listener);
		alert.show();
	}
}
