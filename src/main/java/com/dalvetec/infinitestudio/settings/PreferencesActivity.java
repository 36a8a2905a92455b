/*
 * Settings host that chooses a layout by platform level: below API 11 it runs the legacy loaders
 * in onCreate, and from API 11 up it builds a header list whose entries open fragments named by
 * class string. The empty hooks and the getters for fragment names, dialogs and setup class are
 * public and non-final, so a subclass can add headers, swap fragments or turn on the language
 * section.
 */
package com.dalvetec.infinitestudio.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalvetec.infinitestudio.NewFeaturesDialog;
import com.dalvetec.infinitestudio.PlannedFeaturesDialog;
import com.dalvetec.infinitestudio.R;

import java.util.List;

public class PreferencesActivity extends PreferenceActivity{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Build.VERSION.SDK_INT <Build.VERSION_CODES.HONEYCOMB)
		{
			// Each section's static loader runs before its matching hook, so a hook override runs
			// after that section's loader.
			PreferencesGeneral.loadLegacyPreferences(this);
			loadLegacyGeneral();
			PreferencesInterface.loadLegacyPreferences(this);
			loadLegacyInterface();
			PreferencesWorkflow.loadLegacyPreferences(this);
			loadLegacyWorkflow();
			loadDevelopmentLegacyPreferences();
		}
	}
	
	public boolean hasTranslation()
	{
		// Returns false, so the language header is added only when a subclass overrides this.
		return false;
	}
	
	public void loadLegacyGeneral() {}
	
	public void loadLegacyInterface() {}
	
	public void loadLegacyWorkflow() {}
	
	public void loadDevelopmentLegacyPreferences()
	{
		PreferencesDevelopment.loadLegacyPreferences(this, getNewFeaturesDialog(), getPlannedFeaturesDialog());
	}
	
	  @Override
		public void onBuildHeaders(List<Header> target)
		{
		  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		  	{
			  	//General
			  	loadHeadersFromResource(R.xml.general_header, target);
				// Sets the fragment on the last header in the list, which assumes each header XML
				// puts its section header last.
				target.get(target.size()-1).fragment = getGeneralFragmentLocationString();
				// Extra headers land right after General and before Interface.
				loadExtraHeaders(target);
				
				//Interface
				loadHeadersFromResource(R.xml.interface_header, target);
				target.get(target.size()-1).fragment = getInterfaceFragmentLocationString();
				
				//Workflow
				loadHeadersFromResource(R.xml.workflow_header, target);
				target.get(target.size()-1).fragment = getWorkflowFragmentLocationString();
				
				//Language
				if(hasTranslation())
				{
					loadHeadersFromResource(R.xml.language_header, target);
					target.get(target.size()-1).fragment = getLanguageFragmentLocationString();
				}
				
				//Development
				loadHeadersFromResource(R.xml.development_header, target);
				target.get(target.size()-1).fragment = getDevelopmentFragmentLocationString();
				
				// This header gets no fragment; a click on it is handled by id in onHeaderClick.
				if(WacomSetup.isAsterix()) loadHeadersFromResource(R.xml.wacom_header, target);
		  	}
		}
	  
	public String getDevelopmentFragmentLocationString()
	{
		// These are fully qualified class names; moving or renaming a fragment class means
		// updating these strings, which nothing checks at compile time.
		return "com.dalvetec.infinitestudio.settings.PreferencesDevelopment";
	}
	
	public String getGeneralFragmentLocationString()
	{
		return "com.dalvetec.infinitestudio.settings.PreferencesGeneral";
	}
	
	public String getInterfaceFragmentLocationString()
	{
		return "com.dalvetec.infinitestudio.settings.PreferencesInterface";
	}
	
	public String getWorkflowFragmentLocationString()
	{
		return "com.dalvetec.infinitestudio.settings.PreferencesWorkflow";
	}
	
	public String getLanguageFragmentLocationString()
	{
		return "com.dalvetec.infinitestudio.settings.PreferencesTranslation";
	}
	
	public void loadExtraHeaders(List<Header> target) {}
	
	@Override
	public void onHeaderClick(Header header, int position) {
		super.onHeaderClick(header, position);
		// super runs first, then the setup activity starts when the clicked header has the
		// matching id.
		if(header.id == R.id.setup_wacom_cintiq)
		{
			Intent i = new Intent(this, getWacomSetupClass());
			startActivity(i);
		}
	}
	
	public Class getWacomSetupClass()
	{
		return WacomSetup.class;
	}
	
	public NewFeaturesDialog getNewFeaturesDialog()
	{
		// Builds a new dialog on every call, so the legacy development loader gets fresh
		// instances.
		return new NewFeaturesDialog();
	}

	public PlannedFeaturesDialog getPlannedFeaturesDialog()
	{
		return new PlannedFeaturesDialog();
	}
}
