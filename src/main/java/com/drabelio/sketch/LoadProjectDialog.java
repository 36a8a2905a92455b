/*
 * Shows a dialog that lists the .paint files in the Infinite Design/Projects folder on external
 * storage in a spinner, with "Current Project" in slot 0. Picking a later entry loads it on a
 * background thread behind a progress dialog. Delete resets the desk when the current project is
 * selected, and otherwise deletes the chosen file and falls back to "temp". Cancel reloads "temp"
 * and closes. OK stores the chosen name in the static loadedName and closes.
 */
package com.drabelio.sketch;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalvetec.painterfull.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class LoadProjectDialog extends AlertDialog {

	private String project = "temp";
	private ProgressDialog pd;
	private Context context;
	public static String loadedName = "";
	private boolean starting = true;

	public LoadProjectDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.load_project_dialog);
		// update must run after setContentView, because it looks up the spinner in the inflated
		// layout.
		update();
		
		Button delete = (Button) findViewById(R.id.delete_btn);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// When "temp" is selected, nothing is deleted from storage; Desk.reset wipes the
				// in-memory drawing instead.
				if (project.compareTo("temp") == 0) {

					List<Layer> layers = new LinkedList<Layer>();
					for (Layer l : LayersManager.layers)
						layers.add(l);
					int _clipNum = ClipManager.clipNum;

					int selected = LayersManager.selected;
					int _id = LayersManager.id;
					Desk.reset();
					update();

				} else {
					// Delete this project's file
					File f = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Infinite Design"
							+ File.separator + "Projects" + File.separator
							+ project + ".paint");
					f.delete();

					project = "temp";
					update();
				}
			}
		});

		Button cancel = (Button) findViewById(R.id.cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forces "temp" so that cancelling reloads the current project rather than the
				// last selection.
				project = "temp";
				try {
					loadProject();
				} catch (Exception e) {
					Toast.makeText(getContext(),
							"Project File Corrupted", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				dismiss();
			}
		});

		Button ok = (Button) findViewById(R.id.ok_btn);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Static field, so the name stays readable after the dialog is dismissed.
				loadedName = project;
				
				dismiss();

			}
		});

	}
	
	public void update()
	{
		Spinner projects = (Spinner) findViewById(R.id.project_spinner);
		
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Infinite Design" + File.separator
				+ "Projects");

		// Returns null when the folder is missing or cannot be read, so an empty list is used then.
		String filenames[] = f.list();
		if (filenames == null)
			filenames = new String[0];
		List<String> projectFiles = new LinkedList<String>();

		for (String filen : filenames) {
			// temp.paint is excluded because slot 0, "Current Project", stands for it.
			if (filen.compareTo("temp.paint") != 0) {
				if (filen.endsWith(".paint"))
					projectFiles.add(filen);
			}
		}

		// One extra slot is reserved at index 0, so file i - 1 goes to position i.
		final CharSequence[] fileList = new CharSequence[projectFiles.size() + 1];

		if (!projectFiles.isEmpty()) {

			for (int i = 1; i < projectFiles.size() + 1; i++) {

				// Keeps the text before the first dot. For example, "my.sketch.paint" becomes
				// "my".
				String[] sArray = projectFiles.get(i - 1).split("[.]", 2);
				CharSequence c = sArray[0];
				fileList[i] = c;
			}
		}

		fileList[0] = "Current Project";

		ArrayAdapter<CharSequence> projectsAdapter = new ArrayAdapter<CharSequence>(
				getContext(), android.R.layout.simple_spinner_item, fileList);
		projectsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		projects.setAdapter(projectsAdapter);
		projects.setPrompt("Pick a Project");
		projects.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View v, int i,
					long lng) {
				// The first selection callback only clears starting, so no project loads until a
				// later selection.
				if (!starting) {

					// Position 0, "Current Project", loads nothing.
					if (i > 0) {
						project = fileList[i].toString();

						pd = ProgressDialog.show(getContext(), "Loading...",
								"Loading Project", true, false);

						Runnable runner = new Runnable() {
							public void run() {
								// The selected layer is reset to 0 before the project is loaded
								// off the UI thread, and the progress dialog closes once loading
								// returns.
								LayersManager.selected = 0;
								loadProject();
								pd.dismiss();
							}
						};
						Thread thread = new Thread(runner);
						thread.start();

					}
				} else {
					starting = false;
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
	/**
	 * Exceptions are printed and not rethrown. The view is redrawn only after a load that
	 * succeeds.
	 */
	private void loadProject() {
		try {
			LayersManager.load(getContext(), project);
			MainView.redraw();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
