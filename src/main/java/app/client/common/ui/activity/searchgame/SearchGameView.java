/*
 * Receives one page of search results, with both page numbers kept as strings from the server
 * reply.
 */
package app.client.common.ui.activity.searchgame;

import com.brivatia.pgygame.bean.Game;

import java.util.List;

/**
 * 搜索结果：当前页（从 "1" 起）、总页数与本页的游戏
 */
public interface SearchGameView {

    void onSearchResult(String curr_page, String pagecount, List<Game> searchResults);
}
