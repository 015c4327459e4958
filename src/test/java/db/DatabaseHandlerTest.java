/*
 * Exercises DatabaseHandler on Robolectric's application. It runs download passes for news, needs
 * and bloods: update_table starts a pass, the items are added again, and delete_invalid_data
 * purges the rest. It also covers city upserts, the stored timer interval and the user row that
 * UserFunctions reads and clears.
 */
package db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
	/**
	 * JUnit builds a new test instance for each method, so each test opens its own handler.
	 */
	private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());

	@Test
	public void downloadPassKeepsEveryItemAndDropsTheGoneOnes() {
		db.update_table("news", "2", 0);
		assertEquals(0, db.addNews(1, "a"));
		assertEquals(0, db.addNews(2, "b"));
		assertEquals(0, db.addNews(3, "c"));
		db.delete_invalid_data("news");
		assertEquals(3, db.getNews().size());

		// Second pass: re-adding ids 1 and 3 returns 1 because those rows are already stored. Id 2
		// is not added again, so it is gone after the purge.
		db.update_table("news", "2", 0);
		assertEquals(1, db.addNews(1, "a"));
		assertEquals(1, db.addNews(3, "c"));
		db.delete_invalid_data("news");
		assertEquals(Arrays.asList("1", "3"), db.getNews().keySet().stream().sorted().toList());
	}

	@Test
	public void needsAndBloodsPassesAndHospitalFilter() {
		db.update_table("needs", "2", 0);
		db.addNeeds(4, "n4", "0911", 3);
		db.addNeeds(5, "n5", "", 7);
		db.delete_invalid_data("needs");
		assertEquals("n4_1_0911", db.getNeeds(3).get("4"));
		// An empty phone comes back as "not valid" followed by two spaces instead of the number.
		assertEquals("n5_1_not valid  ", db.getNeeds(7).get("5"));

		db.update_table("bloods", "2", 0);
		db.addBloods(8, "b8", "0922", 3);
		db.addBloods(9, "b9", "0933", 7);
		db.delete_invalid_data("bloods");
		// Filter 0 returns bloods from both hospital 3 and hospital 7; the next pass re-adds only
		// id 9, so only that row remains.
		assertEquals(2, db.getBloods(0).size());
		db.update_table("bloods", "2", 0);
		db.addBloods(9, "b9", "0933", 7);
		db.delete_invalid_data("bloods");
		assertEquals("b9_1_0933_7", db.getBloods(0).get("9"));
		assertEquals(1, db.getBloods(0).size());
	}

	@Test
	public void hospitalsUpsertAndIdsFollowNames() {
		db.addCity(7, "old");
		db.addCity(3, "three");
		db.addCity(7, "seven");
		assertEquals(Arrays.asList("seven", "three"), db.getCity());
		assertEquals(Arrays.asList(7, 3), db.getCity_ids());
		assertEquals("three", db.getCity_name(3));
	}

	@Test
	public void timerDefaultsThenStoresTheNewInterval() {
		// On a fresh database the first read gives 300001 and later reads give 300000. UpdateTimer
		// takes the new value as a string, and GetTimer reads it back as an integer.
		assertEquals(Integer.valueOf(300001), db.GetTimer());
		assertEquals(Integer.valueOf(300000), db.GetTimer());
		db.UpdateTimer("900000");
		assertEquals(Integer.valueOf(900000), db.GetTimer());
	}

	@Test
	public void userStoredThenCleared() {
		UserFunctions functions = new UserFunctions();
		assertTrue(!functions.isUserLoggedIn(RuntimeEnvironment.getApplication()));
		db.addUser(11, "3");
		assertTrue(functions.isUserLoggedIn(RuntimeEnvironment.getApplication()));
		assertEquals("11", db.getUserDetails().get("uid"));
		assertEquals("3", db.GetUserType("11"));
		functions.logoutUser(RuntimeEnvironment.getApplication());
		assertEquals(0, db.getRowCount());
	}
}
