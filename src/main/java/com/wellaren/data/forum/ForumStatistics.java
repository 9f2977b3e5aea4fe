/*
 * Carries the forum's counters as boxed Integers, so a counter missing from the answer stays null
 * rather than reading as 0.
 */
package com.wellaren.data.forum;

/**
 * The forum's counters; a counter the forum did not send is null.
 */
public class ForumStatistics {
	public Integer totalThreads;
	public Integer totalPosts;
	public Integer totalMembers;
	public Integer activeMembers;
	public Integer totalOnline;
	public Integer guestOnline;
}
