/*
 * Drives the settings entry at drawer row 9 through the admin screen and the categories screen,
 * and checks that each UI change reaches the project configuration or the POI visibility. The
 * admin test edits fields and saves, reloads the configuration with ConfigsUpdater.update, then
 * reads the values back from ProjectConf for facility north/main. It also checks that another
 * facility on the same campus keeps its value. The categories test first resets the shared filter
 * and visibility state, so toggling the first row starts from the same state in every run.
 */
package com.torrirex.settings;

import static org.junit.Assert.*;

import android.widget.EditText;
import android.widget.ListView;

import apputils.SmartFragmentManager;

import com.pelrolin.sdk.poi.PoisUtils;
import com.torrirex.dual.R;
import com.torrirex.project.ProjectConf;
import com.torrirex.res.setup.ConfigsUpdater;
import com.torrirex.search.SearchDataHolder;
import com.torrirex.utils.FacilityConf;

import org.junit.Test;

public class AdminAndCategoriesTest extends SettingsTestBase {

	@Test
	public void adminValuesAreSavedAndReadBackAtNextLoad() {
		drawer(9);
		click(R.id.adminsettingsbutton1);
		EditText lower = (EditText) view(R.id.floorselection_levellowerboundET);
		// The screen opens on its current values, a lower bound of -90 and an exit counter of 5,
		// before anything is edited.
		assertEquals("-90", lower.getText().toString());
		assertEquals("5", ((EditText) view(R.id.exit_counter_edit)).getText().toString());
		lower.setText("-70");
		type(R.id.devices_for_entrance_edit, "7");
		// A non-numeric exit count: the assertion further down expects 5, so this text is not
		// saved over the earlier value.
		type(R.id.exit_counter_edit, "abc");
		click(R.id.saveChanges);
		// The values are read only after this reload, so they must have been written to the stored
		// configuration, not only to the screen.
		assertTrue(ConfigsUpdater.getInstance().update());
		FacilityConf conf = ProjectConf.getInstance().getCampus("north").getFacilityConf("main");
		assertEquals(-70, conf.getFloorselectionLevelLowerBound());
		assertEquals(7, conf.getMinimumDevicesForEntrance());
		assertEquals(5, conf.getExitNoDetectionCount());
		// The annex facility of the same campus reads 0, so the save changes only facility main.
		assertEquals(0, ProjectConf.getInstance().getCampus("north").getFacilityConf("annex").getMinimumDevicesForEntrance());
	}

	@Test
	public void hiddenCategoryLeavesTheMap() {
		// Both singletons are reset, so a category hidden by an earlier test does not carry over
		// into this one.
		CategoriesFilterHolder.releaseInstance();
		PoisUtils.setAllPoisCategoriesVisible();
		drawer(9);
		click(R.id.selectcategoriesll);
		assertTrue(current() instanceof SettingsCategoriesFragment);
		ListView list = (ListView) view(R.id.showCategories);
		// Toggles row 0; the checks at the end expect this to hide the cafe while the library
		// stays visible.
		list.performItemClick(null, 0, 0);
		// Back from another screen, the categories are listed again.
		drawer(6);
		SmartFragmentManager.getInstance().goBack();
		idle();
		assertEquals(list.getCount(), ((ListView) view(R.id.showCategories)).getCount());
		// Visibility is checked only after the categories screen has been left and the main thread
		// has idled.
		SmartFragmentManager.getInstance().goBack();
		idle();
		assertFalse(PoisUtils.isVisible(SearchDataHolder.getInstance().getPoiById("cafe")));
		assertTrue(PoisUtils.isVisible(SearchDataHolder.getInstance().getPoiById("library")));
	}
}
