/*
 * Exercises the user, team and resource services against the cloud database and the folders under
 * root. For deletion it also uses an RfsServer whose clients UdpReceive reports. Users come from
 * addUser and teams from addTeam, and refreshCaches rebuilds the service caches after rows change.
 * Where a listing depends on the current user, a department administrator is signed in through
 * SecurityContextHolder. Every name made starts with svt, so removeRows clears all maps,
 * resources, teams and users after each test and refreshes the caches again.
 */
package cn.com.tallelix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import base.UdpReceive;

import cn.com.tallelix.AppTestBase;
import cn.com.tallelix.po.ResourceManagement;
import cn.com.tallelix.po.Team;
import cn.com.tallelix.po.TeamResMap;
import cn.com.tallelix.po.User;
import cn.com.tallelix.po.UserTeamMap;
import cn.com.tallelix.vo.ClientState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.junit.After;
import org.junit.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

import stubs.rfs.RfsServer;

/** Users, teams and resources through the services of the application's context. */
public class UserTeamResourceServiceTest extends AppTestBase {

	/** Every user, team and resource these tests make is named with this prefix. */
	private static final String P = "svt%";

	@Resource
	private TeamService teamService;
	@Resource
	private ResourceManagementService resService;

	/**
	 * Collects the entries that service calls append; one test checks its last entry.
	 */
	private final List<String> log = new ArrayList<String>();

	@After
	public void removeRows() throws Exception {
		// The map tables go first because their subqueries find ids by the names of users, teams
		// and resources, and those rows are deleted last.
		jt_cloud.update("delete from userresmap where UserID in (select UserID from user where LoginName like ?)"
				+ " or ResourceID in (select ResourceID from resource where ResName like ?)", P, P);
		jt_cloud.update("delete from teamresmap where TeamID in (select TeamID from team where TeamName like ?)"
				+ " or ResourceID in (select ResourceID from resource where ResName like ?)", P, P);
		jt_cloud.update("delete from userteammap where UserID in (select UserID from user where LoginName like ?)"
				+ " or TeamID in (select TeamID from team where TeamName like ?)", P, P);
		jt_cloud.update("delete from resource where ResName like ?", P);
		jt_cloud.update("delete from team where TeamName like ?", P);
		jt_cloud.update("delete from user where LoginName like ?", P);
		refreshCaches();
	}

	/** The caches the services read, as CacheService.cacheUserRole fills them (without the RFS poll). */
	private void refreshCaches() throws Exception {
		cacheService.cacheUser();
		cacheService.getGroupTreeMap();
		cacheService.cacheGroupMap();
		cacheService.cacheUserTeamMap();
		cacheService.cacheResourceMap();
	}

	private User addUser(String name, int spaceLimit, String unit) throws Exception {
		User user = new User();
		user.setLoginName(name);
		user.setPinYin(name.toUpperCase());
		// Type 2 and not stopped. The space limit and unit, such as 10 and G, set the user's
		// quota.
		user.setUserType(2);
		user.setIsStop(0);
		user.setSpaceLimit(spaceLimit);
		user.setSpaceUnit(unit);
		// saveUser fills in the id that the tests read afterwards.
		userService.saveUser(user);
		return user;
	}

	private Team addTeam(String name, Integer parentId) throws Exception {
		Team team = new Team();
		team.setTeamName(name);
		team.setParentId(parentId);
		team.setSpaceLimit(5);
		team.setSpaceUnit("G");
		teamService.saveGroup(team);
		// The group tree is rebuilt after every save, before any child team is added under this
		// one.
		cacheService.getGroupTreeMap();
		return team;
	}

	/** "name=left space" of the listed users whose names start with the search. */
	private List<String> listUsers(String search, int orderType) throws Exception {
		User filter = new User();
		filter.setPinYin(search);
		filter.setOrderType(orderType);
		List<String> names = new ArrayList<String>();
		for (Object user : (List<?>) userService.getUserList("1", filter, null, 0, 20).get("result")) {
			// Left space comes back as text, for example 10 for an unused 10 G quota, or 8.50 once
			// some is used.
			names.add(((User) user).getLoginName() + "=" + ((User) user).getLeftSpace());
		}
		return names;
	}

	private boolean rfsHasClient(String userName) throws Exception {
		for (ClientState client : UdpReceive.getClientStateList()) {
			// Names are compared ignoring case.
			if (userName.equalsIgnoreCase(client.getUserName())) {
				return true;
			}
		}
		return false;
	}

	private static List<String> names(Object resources) {
		List<String> names = new ArrayList<String>();
		for (Object res : (List<?>) resources) {
			names.add(((ResourceManagement) res).getResName());
		}
		return names;
	}

	private int count(String sql, Object... args) {
		return jt_cloud.queryForInt(sql, args);
	}

	@Test
	public void addListAndDeleteUser() throws Exception {
		saveOptions();
		// The server listens on port 7735 and is given a client for svtuser before the user
		// exists, so the delete can be seen to drop it.
		RfsServer.start(7735);
		try {
			RfsServer.addClient("127.0.0.2", "svtuser", 10, 1, 1);
			User user = addUser("svtuser", 10, "G");
			addUser("svtuser2", 2, "M");
			// A new user gets a resource of type 2, owned by the user and mapped to it with
			// permission 7, and joins the TeamType 1 team.
			assertEquals(1, count("select count(*) from resource r, userresmap m where r.ResourceID=m.ResourceID"
					+ " and r.ResName=? and r.ResType=2 and r.ResOwner=? and m.UserID=? and m.Permission=7",
					"svtuser", user.getId(), user.getId()));
			assertEquals(1, count("select count(*) from userteammap m, team t where m.TeamID=t.TeamID and t.TeamType=1"
					+ " and m.UserID=?", user.getId()));
			File folder = new File(root, "UserRes/svtuser");
			assertTrue(folder.isDirectory());
			// With nothing used, left space equals each limit.
			assertEquals(Arrays.asList("svtuser=10", "svtuser2=2"), listUsers("svtuse", 1));
			// no sort given: newest first, one a page
			User search = new User();
			search.setPinYin("svtuse");
			Map<String, Object> page = userService.getUserList("1", search, null, 0, 1);
			// count covers both users even though the page shows one row, and the later svtuser2
			// comes first.
			assertEquals(2, page.get("count"));
			assertEquals("svtuser2", ((User) ((List<?>) page.get("result")).get(0)).getLoginName());

			assertTrue(rfsHasClient("svtuser"));
			// Deleting with true also removes the user's resource, its maps, its folder and the
			// RFS client.
			userService.delUser(user.getId() + "", true, log);
			assertEquals(0, count("select count(*) from user where UserID=?", user.getId()));
			assertEquals(0, count("select count(*) from resource where ResName=?", "svtuser"));
			assertEquals(0, count("select count(*) from userresmap where UserID=?", user.getId()));
			assertEquals(0, count("select count(*) from userteammap where UserID=?", user.getId()));
			assertFalse(folder.exists());
			assertFalse(rfsHasClient("svtuser"));
		} finally {
			// The server is stopped and its clients cleared even when an assertion fails.
			RfsServer.stop();
			RfsServer.clearClients();
		}
	}

	@Test
	public void leftSpaceInGigabytesAndMegabytes() throws Exception {
		saveOptions();
		addUser("svtsg", 10, "G");
		addUser("svtsm", 100, "M");
		addUser("svtsfull", 1, "M");
		addUser("svtsnew", 3, "G");
		// 1,610,612,736 bytes is 1.5 GiB, so a 10 G limit shows 8.50 left.
		jt_cloud.update("update resource set SpaceUsed=? where ResName=?", 1610612736L, "svtsg");
		// 52,428,800 bytes is 50 MiB, so a 100 M limit shows 50.00 left.
		jt_cloud.update("update resource set SpaceUsed=? where ResName=?", 52428800L, "svtsm");
		// 2,097,152 bytes is 2 MiB, over the 1 M limit, so the shown space is 0 and never
		// negative.
		jt_cloud.update("update resource set SpaceUsed=? where ResName=?", 2097152L, "svtsfull");
		// unused space shows the limit and sorts first; a full one shows 0
		assertEquals(Arrays.asList("svtsnew=3", "svtsfull=0", "svtsg=8.50", "svtsm=50.00"),
				listUsers("svts", 3));
	}

	@Test
	public void departmentAdministratorSeesHisTeamsAndTheDefaultTeam() throws Exception {
		saveOptions();
		Team a = addTeam("svtda", null);
		Team b = addTeam("svtdb", a.getId());
		Team c = addTeam("svtdc", null);
		User manager = addUser("svtdm", 1, "G");
		User inA = addUser("svtdua", 1, "G");
		User inB = addUser("svtdub", 1, "G");
		User inC = addUser("svtduc", 1, "G");
		addUser("svtdud", 1, "G");
		// The caches must hold the new users and teams before members are saved.
		refreshCaches();
		// Entries are userId_role, separated by commas. _1 makes the manager his team's
		// administrator and _0 a plain member.
		teamService.saveUserTeam(a.getId() + "", manager.getId() + "_1," + inA.getId() + "_0", log);
		teamService.saveUserTeam(b.getId() + "", inB.getId() + "_0", log);
		teamService.saveUserTeam(c.getId() + "", inC.getId() + "_0", log);
		refreshCaches();

		manager = userService.getUserByName("svtdm");
		// Administering a team gives the user role 41.
		assertEquals("41", manager.getRoleIds());
		// The manager becomes the current user, so the listing is limited by his teams.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(manager, null,
				Collections.<GrantedAuthority> emptyList()));
		// He sees the members of his team and of its child team, and svtdud, who is only in the
		// default team. The member of svtdc and the manager himself are left out.
		assertEquals(Arrays.asList("svtdua=1", "svtdub=1", "svtdud=1"), listUsers("svtd", 1));
	}

	@Test
	public void teamPageOfAnAdministratorOfASubTeamCountsWhatItLists() throws Exception {
		saveOptions();
		Team a = addTeam("svtpa", null);
		Team b = addTeam("svtpb", a.getId());
		User manager = addUser("svtpm", 1, "G");
		refreshCaches();
		// The manager administers only the child team, not its parent.
		teamService.saveUserTeam(b.getId() + "", manager.getId() + "_1", log);
		refreshCaches();
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(
				userService.getUserByName("svtpm"), null, Collections.<GrantedAuthority> emptyList()));
		Map<String, Object> page = teamService.getGroupPageListToSql(0, 20);
		// The reported count must equal the number of rows the page holds.
		assertEquals(((List<?>) page.get("result")).size(), page.get("count"));
	}

	@Test
	public void membersOfTheDefaultTeamAreNotAddedTwiceAndATeamOutsideTheTreeEndsTheWalk() throws Exception {
		saveOptions();
		Team def = teamService.getTeamDefault();
		jt_cloud.update("insert into resource (ResName, ResType, ResOwner) values (?, 1, ?)", "svtdefres", def.getId());
		User user = addUser("svtdef", 1, "G");
		refreshCaches();
		// addUser already put the user in the default team, so saving him there again must not add
		// a second row.
		teamService.saveUserTeam(def.getId() + "", user.getId() + "_0", log);
		assertEquals(1, count("select count(*) from userteammap where UserID=? and TeamID=?", user.getId(), def.getId()));

		// a team whose parent is no known team
		jt_cloud.update("insert into team (TeamName, ParentID, TeamType) values (?, 0, 0)", "svtorphan");
		// Returns the new team's id through queryForInt.
		int orphan = count("select TeamID from team where TeamName=?", "svtorphan");
		jt_cloud.update("insert into resource (ResName, ResType, ResOwner) values (?, 1, ?)", "svtorphan", orphan);
		jt_cloud.update("insert into userresmap (UserId, ResourceId, Permission) select ?, ResourceID, 1 from resource"
				+ " where ResName=?", user.getId(), "svtorphan");
		refreshCaches();
		// The lookup runs on its own thread with a 30-second wait, so a walk up the team tree that
		// never ends fails with a timeout instead of hanging the run.
		ExecutorService pool = Executors.newSingleThreadExecutor();
		Future<List<ResourceManagement>> res = pool.submit(() -> userService.getUserResListByUser(user.getId() + ""));
		assertTrue(names(res.get(30, TimeUnit.SECONDS)).contains("svtorphan"));
		pool.shutdown();
	}

	@Test
	public void addTeamUnderAnotherWithMembersAndResourcesThenDelete() throws Exception {
		saveOptions();
		// a team's id and its resource's id differ, as they come to in use
		jt_cloud.update("insert into resource (ResourceID, ResName, ResType) select greatest(ifnull(max(ResourceID), 0),"
				+ " (select ifnull(max(TeamID), 0) from team)) + 100, ?, 0 from resource", "svtgap");
		Team parent = addTeam("svtta", null);
		Team team = addTeam("svttb", parent.getId());
		User user = addUser("svttu", 1, "G");
		refreshCaches();
		// The child team is listed first under its parent.
		assertEquals(team.getId(), teamService.getGroupListByParentid(parent.getId()).get(0).getId());

		teamService.saveUserTeam(team.getId() + "", user.getId() + "_1", log);
		UserTeamMap member = teamService.getGroupUserByGroupid(team.getId(), false).get(0);
		assertEquals("svttu", member.getLoginName());
		assertEquals(Integer.valueOf(1), member.getRole());
		// Joining another team takes the user out of the TeamType 1 team.
		assertEquals(0, count("select count(*) from userteammap m, team t where m.TeamID=t.TeamID and t.TeamType=1"
				+ " and m.UserID=?", user.getId()));
		// its own resource first, then its parent's
		List<String> resNames = new ArrayList<String>();
		for (TeamResMap res : teamService.getGroupResListByGroupid(team.getId(), false, false)) {
			resNames.add(res.getResName());
		}
		assertEquals(Arrays.asList("svttb", "svtta"), resNames);
		// a team given by its id: its resource with the team's tag (0 for admin)
		teamService.saveResTeam(parent.getId() + "", team.getId() + "_1", log);
		assertEquals(0, count("select m.TRTag from teamresmap m, resource r where m.ResourceID=r.ResourceID"
				+ " and r.ResName=? and m.TeamID=?", "svttb", parent.getId()));
		userService.delUserResource(user.getId() + "", team.getId() + "_1", log);
		// Removing the user's hold on the team's resource appends a comma-separated entry to log.
		assertEquals("svttu,svttb,,取消用户svttu的资源svttb", log.get(log.size() - 1));
		// a failing entry undoes the whole save
		Integer resId = teamService.getResourceByGroupid(team.getId()).getId();
		try {
			// The second entry's permission x is not a number. fail() throws AssertionError, which
			// the RuntimeException catch does not take, so a save that succeeds still fails the
			// test.
			teamService.saveResTeam(parent.getId() + "", resId + "_7," + resId + "_x", log);
			fail();
		} catch (RuntimeException e) {
			// The valid _7 entry before the bad one must have left no row.
			assertEquals(0, count("select count(*) from teamresmap where TeamID=? and Permission=7", parent.getId()));
		}

		File folder = new File(root, "GroupRes/svttb");
		assertTrue(folder.isDirectory());
		// A team that still has a child team is not deleted.
		teamService.delTeam(parent.getId() + "", true);
		assertEquals(1, count("select count(*) from team where TeamID=?", parent.getId()));
		// Once the child team goes with its resource, maps and folder, the user falls back to the
		// TeamType 1 team.
		teamService.delTeam(team.getId() + "", true);
		assertEquals(0, count("select count(*) from team where TeamID=?", team.getId()));
		assertEquals(0, count("select count(*) from resource where ResName=?", "svttb"));
		assertEquals(0, count("select count(*) from teamresmap where TeamID=?", team.getId()));
		assertEquals(1, count("select count(*) from userteammap m, team t where m.TeamID=t.TeamID and t.TeamType=1"
				+ " and m.UserID=?", user.getId()));
		assertFalse(folder.exists());
	}

	@Test
	public void addRenameAndDeleteResourceWithItsMaps() throws Exception {
		saveOptions();
		User admin = userService.getUserByName("admin");
		ResourceManagement res = new ResourceManagement();
		res.setResName("svtres");
		res.setSpaceLimit(5);
		res.setSpaceUnit("G");
		// Saving as admin makes the resource's folder under PubRes.
		resService.saveResourceManagement(admin, res);
		assertTrue(new File(root, "PubRes/svtres").isDirectory());
		String id = resService.findResourceByResName("svtres").getId() + "";
		Team defaultTeam = teamService.getTeamDefault();
		// The team and permission arrays run in parallel: the default team gets 7, and admin on
		// the next line gets 1.
		resService.insertResGroupMap(id, new String[] { defaultTeam.getId() + "" }, new String[] { "7" });
		resService.insertResUserMap(id, new String[] { admin.getId() + "" }, new String[] { "1" });
		assertEquals(1, resService.getUserResList(id).size());

		ResourceManagement filter = new ResourceManagement();
		filter.setResType(0);
		ResourceManagement listed = null;
		// With no filter the new resource is listed, and the ResType 0 filter then finds it so its
		// counts can be read.
		assertTrue(names(resService.getResourceManagementList(null, 0, 0).get("result")).contains("svtres"));
		for (Object r : (List<?>) resService.getResourceManagementList(filter, 0, 0).get("result")) {
			if ("svtres".equals(((ResourceManagement) r).getResName())) {
				listed = (ResourceManagement) r;
			}
		}
		// One team map, one user map, and an unused 5 G limit shown as 5.
		assertEquals(Integer.valueOf(1), listed.getTeamGroup());
		assertEquals(Integer.valueOf(1), listed.getUserGroup());
		assertEquals("5", listed.getLeftSpace());
		assertEquals(Integer.valueOf(7), resService.findGroupByResourceId(id).get(0).getRole());
		assertEquals("admin", resService.findUserByResourceId(id).get(0).getLoginName());

		res = resService.findResourceById(id);
		res.setResName("svtres2");
		// The new path is set along with the name, and merging moves the folder to it.
		res.setResPath(new File(root, "PubRes/svtres2").getPath());
		resService.mergeResourceManagement(res);
		assertTrue(new File(root, "PubRes/svtres2").isDirectory());
		assertEquals(1, count("select count(*) from resource where ResourceID=? and ResName=?", id, "svtres2"));

		// Deleting returns the resource's name and removes its row, its maps and its folder.
		assertEquals("svtres2", resService.deleteResById(id, "1"));
		assertEquals(0, count("select count(*) from resource where ResourceID=?", id));
		assertEquals(0, count("select count(*) from userresmap where ResourceID=?", id));
		assertEquals(0, count("select count(*) from teamresmap where ResourceID=?", id));
		assertFalse(new File(root, "PubRes/svtres2").exists());
	}
}
