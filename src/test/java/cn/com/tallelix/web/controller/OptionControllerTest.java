/*
 * Drives the option pages through MockMvc against the shared database and the GlobalCache that
 * AppTestBase provides, using a temporary root folder as the resource path. The tests cover the
 * settings page before and after a save, saving options, and the folder picker's JSON nodes.
 * Saving is checked in several places: the options table, the cached options, the folder layout
 * created under the new root and the resource paths rewritten to point there. The save helper
 * posts the full form, so each test only chooses the path.
 */
package cn.com.tallelix.web.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.forwardedUrl;

import base.GlobalCache;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.Options;
import cn.com.tallelix.po.ResourceManagement;

import java.io.File;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

/** The basic settings page, their save and the folder picker. */
public class OptionControllerTest extends AppTestBase {

	@Test
	public void settingsPageShowsDefaultsThenStoredOptions() throws Exception {
		// With no stored options the page still gets an Options object, unsaved (null id), filled
		// with defaults such as 10 for user space and "U:" as the drive.
		MvcResult result = mvc.perform(get("/option/ajaxpage")).andExpect(forwardedUrl("/optionset/ajaxPage.jsp"))
				.andReturn();
		Options shown = (Options) result.getRequest().getAttribute("options");
		assertNull(shown.getId());
		assertEquals(Integer.valueOf(10), shown.getDefaultUserSpace());
		assertEquals("U:", shown.getDiskChar());

		// After saveOptions the page shows the stored row, whose resource path is the test root.
		saveOptions();
		shown = (Options) mvc.perform(get("/option/ajaxpage")).andReturn().getRequest().getAttribute("options");
		assertEquals(root.getPath(), shown.getDefaultResPath());
	}

	@Test
	public void saveInsertsThenMovesResourcesUnderNewRoot() throws Exception {
		// "1" means success; the first save inserts one options row, refreshes GlobalCache.options
		// and creates the three resource folders under the path.
		String body = save(root.getPath());
		assertEquals("1", body);
		assertEquals(1, jt_cloud.queryForInt("select count(*) from options where DefaultResPath=?", root.getPath()));
		assertEquals(root.getPath(), GlobalCache.options.getDefaultResPath());
		for (String folder : new String[] { "GroupRes", "PubRes", "UserRes" }) {
			assertTrue(new File(root, folder).isDirectory());
		}

		// The type-2 resource starts under an unrelated root so the move has a path to rewrite.
		jt_cloud.update("insert into resource (ResName, ResPath, ResType) values (?, ?, 2)", "w3res", "/old/UserRes/w3res");
		try {
			// Loads the new row into GlobalCache.resourceMap; the loop below checks that the save
			// rewrites the cached copy as well.
			cacheService.cacheResourceMap();
			File newRoot = new File(root, "moved");
			assertEquals("1", save(newRoot.getPath()));
			// A second save updates the existing row rather than adding one.
			assertEquals(1, jt_cloud.queryForInt("select count(*) from options"));
			assertEquals(newRoot.getPath() + "/UserRes/w3res",
					jt_cloud.queryForObject("select ResPath from resource where ResName=?", String.class, "w3res"));
			assertTrue(new File(newRoot, "GroupRes").isDirectory());
			boolean cached = false;
			for (ResourceManagement res : GlobalCache.resourceMap.values()) {
				cached |= res.getResPath().equals(newRoot.getPath() + "/UserRes/w3res");
			}
			assertTrue(cached);
		} finally {
			jt_cloud.update("delete from resource where ResName=?", "w3res");
		}
	}

	@Test
	public void firstSaveAfterExtendedSettingsSetsTheRoot() throws Exception {
		// An options row holding only the extended setting has no resource path; the reload puts
		// it in the cache before the save.
		jt_cloud.update("insert into options (IfRecycled) values (1)");
		cacheService.cacheSysteOptions();
		assertEquals("1", save(root.getPath()));
		assertEquals(root.getPath(), GlobalCache.options.getDefaultResPath());
	}

	@Test
	public void failingSavePrintsTwo() throws Exception {
		// A post carrying only the drive letter fails, and the controller answers "2".
		assertEquals("2", mvc.perform(post("/option/saveOptions").param("defaultPanfu", "U:")).andReturn()
				.getResponse().getContentAsString());
	}

	/**
	 * Sends every options.* field the form has, plus the drive and "G" for the three space units,
	 * so only the path varies between calls.
	 */
	private String save(String path) throws Exception {
		return mvc.perform(post("/option/saveOptions").param("options.defaultResPath", path)
				.param("options.defaultUserSpace", "10").param("options.defaultTeamSpace", "100")
				.param("options.defaultResSpace", "100").param("options.loginStat", "1").param("defaultPanfu", "U:")
				.param("defaultUserSpace", "G").param("defaultTeamSpace", "G").param("defaultResSpace", "G"))
				.andReturn().getResponse().getContentAsString();
	}

	@Test
	public void folderPickerListsRootsAndSubFolders() throws Exception {
		mvc.perform(get("/option/setSystemFilePath")).andExpect(forwardedUrl("/optionset/selectPath.jsp"));
		// Without filePath the picker lists roots; the test expects at least one, and the first
		// one's name must contain "G".
		JSONArray roots = JSONArray.fromObject(mvc.perform(get("/option/getDirNodes")).andReturn().getResponse()
				.getContentAsString());
		assertTrue(roots.size() > 0);
		assertTrue(roots.getJSONObject(0).getString("name").contains("G"));

		// A folder and a file under the root show that only directories become child nodes.
		new File(root, "sub").mkdir();
		new File(root, "file.txt").createNewFile();
		JSONArray children = JSONArray.fromObject(mvc.perform(get("/option/getDirNodes").param("filePath", root.getPath())
				.param("id", "7")).andReturn().getResponse().getContentAsString());
		assertEquals(1, children.size());
		JSONObject sub = children.getJSONObject(0);
		assertEquals("sub", sub.getString("name"));
		// pId echoes the id parameter, and filePath ends with "/".
		assertEquals("7", sub.getString("pId"));
		assertEquals(new File(root, "sub").getPath() + "/", sub.getString("filePath"));
		// A file path has no children and gives an empty JSON array.
		assertEquals("[]", mvc.perform(get("/option/getDirNodes").param("filePath", new File(root, "file.txt").getPath()))
				.andReturn().getResponse().getContentAsString());
	}
}
