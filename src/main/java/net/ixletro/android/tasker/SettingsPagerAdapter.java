/*
 * Pairs action bar tabs with pager pages in both directions: choosing a tab moves the pager, and
 * swiping selects the matching tab. Each page is inflated from Settings.settingsLayoutIds at its
 * position, so tabs are added in that array's order. Once finishUpdate finds every page slot
 * filled, bind runs once, wiring Settings to the views of all pages, loading stored values and
 * noting each watched spinner's starting position. release drops the references to the screen.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Spinner;

/**
 * The settings pages, one per action bar tab, kept in step with the pager. Once every page is
 * attached it binds and loads the controls of Settings.
 */
public class SettingsPagerAdapter extends PagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener
{
	private Activity activity;
	private Settings settings;
	private ViewPager pager;
	private int tabCount;
	/**
	 * A null slot marks a page that is not inflated, which holds binding back.
	 */
	private final ScrollView[] pages = new ScrollView[Settings.settingsLayoutIds.length];
	private boolean bound;

	public SettingsPagerAdapter(Activity activity, Settings settings, ViewPager pager)
	{
		this.activity = activity;
		this.settings = settings;
		this.pager = pager;
		pager.setAdapter(this);
		pager.setOnPageChangeListener(this);
	}

	public void addTab(ActionBar.Tab tab)
	{
		tab.setTabListener(this);
		// The page count grows with each tab added.
		tabCount++;
		activity.getActionBar().addTab(tab);
	}

	public void release()
	{
		// Drops the page listener and references so the adapter no longer holds the screen.
		pager.setOnPageChangeListener(null);
		pager = null;
		settings = null;
		activity = null;
	}

	@Override
	public int getCount()
	{
		return tabCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Each layout's root must be a ScrollView; attaching is left to addView below.
		ScrollView page = (ScrollView) activity.getLayoutInflater().inflate(Settings.settingsLayoutIds[position], container, false);
		container.addView(page);
		pages[position] = page;
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object page)
	{
		container.removeView((View) page);
		pages[position] = null;
	}

	@Override
	public boolean isViewFromObject(View view, Object page)
	{
		// Pages are their own keys: instantiateItem returns the view itself.
		return view == page;
	}

	@Override
	public void finishUpdate(ViewGroup container)
	{
		// Returns while any layout has no page yet, so Settings only binds when every page's views
		// can be found.
		for (ScrollView page : pages)
			if (page == null)
				return;
		if (!bound)
		{
			// Set first, so later pager updates never bind a second time.
			bound = true;
			bind();
		}
	}

	private void bind()
	{
		for (ScrollView page : pages)
		{
			// Per-page steps run for every page before the screen-wide steps that follow.
			Settings.bindUiViews(settings, page);
			Settings.collectOptionalLayouts(settings, page);
			settings.setLabelTexts(page);
			settings.bindHelpButtons(page);
			settings.bindCheckBoxes(page);
		}
		settings.bindViews();
		settings.bindWidgetViews();
		settings.bindUpdateViews();
		settings.populateControls();
		settings.loadTextValues();
		settings.loadNumericValues();
		settings.loadUpdateSelections();
		settings.loadCheckBoxes();
		settings.applyDividerColor();
		// Watchers come last, so none of them fires for the values just loaded.
		settings.addTextWatchers();

		// Each starting position is read after the stored selection was loaded above.
		settings.initialCustomPulldown = listen(settings.customPulldownSpinner);
		settings.initialChangeTrack = listen(settings.changeTrackSpinner);
		settings.initialDragMode = listen(settings.dragModeSpinner);
		settings.initialTheme = listen(settings.themeSpinner);
		settings.initialOrientation = listen(settings.orientationSpinner);
		settings.initialLangIndex = listen(settings.langSpinner);

		// Beginner mode hides the optional layouts gathered from each page.
		if (Settings.isBeginnerMode(settings.prefs))
			for (View layout : settings.optionalLayouts)
				layout.setVisibility(View.GONE);
	}

	// returns the spinner's position, the one its changes are measured from
	private int listen(Spinner spinner)
	{
		spinner.setOnItemSelectedListener(settings);
		return spinner.getSelectedItemPosition();
	}

	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		// A tab's position is its page's index.
		pager.setCurrentItem(tab.getPosition());
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	public void onPageSelected(int position)
	{
		// This selects the tab, whose onTabSelected sets the pager to the page it is already on.
		activity.getActionBar().setSelectedNavigationItem(position);
	}

	public void onPageScrolled(int position, float offset, int offsetPixels) {}
	public void onPageScrollStateChanged(int state) {}
}
