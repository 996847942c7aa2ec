package com.obdano.hsp.ui.view.ranking;

/**
 * 랭킹 정보 관련 상수값 정의
 * 
 */
public class RankingConstants {

    /** 페이지당 보여질 랭킹 개수 */
    public static final int RANKING_PAGE_LIST_COUNT = 25;

    /** 페이지당 보여질 랭킹 개수 */
    public static final int RANKING_PAGE_LIST_MORE_COUNT = RANKING_PAGE_LIST_COUNT + 1; // (Next
                                                                                        // 구현을
                                                                                        // 위한
                                                                                        // +1)

    /** 랭킹 리스트의 최대 검색 가능 개수 */
    public static final int RANKING_MAX_LIST_COUNT = 100;

    /** 랭킹 목록 검색 시작 값 */
    public static final int RANKING_LIST_START_INDEX = 1;

    /** 랭킹 리스트 이전 페이지 */
    public static final int RANKING_PREVIOUS = 1;

    /** 랭킹 리스트 다음 페이지 */
    public static final int RANKING_NEXT = 2;

    /** 자신 주변 랭킹 리스트 */
    public static final int RANKING_AROUND = 3;
}
