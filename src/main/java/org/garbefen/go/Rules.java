package org.garbefen.go;

import unnamed.EventSource;

/**
 * The rules of a game: board size, handicap, komi, rule set and time system. Each setter that
 * changes a value fires an event whose id is the value's field slot: 0 rule set, 1 board size,
 * 2 handicap, 3 komi, 4 time system, 5 main time, 6 overtime (byo-yomi or Canadian period
 * time), 7 byo-yomi periods, 8 Canadian stones. Listeners are not copied with the rules.
 */
public class Rules extends EventSource {
    /** Rule sets. */
    public static final int JAPANESE = 0, CHINESE = 1, AGA = 2, NEW_ZEALAND = 3;
    /** Time systems. */
    public static final int NO_TIME = 0, ABSOLUTE = 1, BYO_YOMI = 2, CANADIAN = 3;

    /**
     * Field initializers run before any constructor body, so getDefaultKomi in Rules(int) sees the
     * Japanese rule set and no handicap.
     */
    private int ruleSet = JAPANESE;
    private int size;
    private int handicap = 0;
    private float komi;
    private int timeSystem = NO_TIME;
    private int mainTime = 0;
    private int overtime = 0;
    private int byoYomiPeriods = 0;
    private int canadianStones = 0;
    private int lock = 0;

    public Rules() {
        // The constructors do not range check the size; only setSize limits it to 2..38.
        this(19);
    }

    public Rules(int size) {
        this.size = size;
        // With the starting Japanese rule set and no handicap this gives 6.5.
        komi = getDefaultKomi();
    }

    public Rules(Rules r) {
        ruleSet = r.ruleSet;
        size = r.size;
        handicap = r.handicap;
        komi = r.komi;
        timeSystem = r.timeSystem;
        mainTime = r.mainTime;
        overtime = r.overtime;
        byoYomiPeriods = r.byoYomiPeriods;
        canadianStones = r.canadianStones;
        // The lock count is copied too, so a copy of locked rules is locked as well.
        lock = r.lock;
    }

    private void changed(int id, boolean changed) {
        // Only a real change fires, so setting the value it already has sends no event.
        if (changed)
            fireEvent(id);
    }

    private static void check(boolean ok) {
        if (!ok)
            throw new IllegalArgumentException();
    }

    public int getRuleSet() {
        return ruleSet;
    }

    public void setRuleSet(int ruleSet) {
        // The range relies on the rule set constants being consecutive from 0 to 3.
        check(ruleSet >= JAPANESE && ruleSet <= NEW_ZEALAND);
        int old = this.ruleSet;
        this.ruleSet = ruleSet;
        changed(0, old != ruleSet);
    }

    public int getSize() {
        return size;
    }

    public int boardSize() {
        return size;
    }

    public int getBoardSize() {
        return size;
    }

    /** Sizes 2 to 38 are accepted. */
    public void setSize(int size) {
        check(size >= 2 && size <= 38);
        int old = this.size;
        this.size = size;
        changed(1, old != size);
    }

    public int getHandicap() {
        return handicap;
    }

    public void setHandicap(int handicap) {
        // Only the lower bound is checked; hasHandicapLimit tells callers whether the 9-stone
        // limit applies.
        check(handicap >= 0);
        int old = this.handicap;
        this.handicap = handicap;
        changed(2, old != handicap);
    }

    public float getKomi() {
        return komi;
    }

    /**
     * Komi is not range checked: any float, negative or whole, is accepted.
     */
    public void setKomi(float komi) {
        float old = this.komi;
        this.komi = komi;
        changed(3, old != komi);
    }

    public int getTimeSystem() {
        return timeSystem;
    }

    public void setTimeSystem(int timeSystem) {
        // The range relies on the time system constants being consecutive from 0 to 3.
        check(timeSystem >= NO_TIME && timeSystem <= CANADIAN);
        int old = this.timeSystem;
        this.timeSystem = timeSystem;
        changed(4, old != timeSystem);
    }

    /** Main time in seconds. */
    public int getMainTime() {
        return mainTime;
    }

    public void setMainTime(int mainTime) {
        check(mainTime >= 0);
        int old = this.mainTime;
        this.mainTime = mainTime;
        changed(5, old != mainTime);
    }

    /** Seconds of one byo-yomi period, or of one Canadian period. */
    public int getOvertime() {
        return overtime;
    }

    public void setOvertime(int overtime) {
        check(overtime >= 0);
        int old = this.overtime;
        this.overtime = overtime;
        changed(6, old != overtime);
    }

    public int getByoYomiTime() {
        return getOvertime();
    }

    public void setByoYomiTime(int seconds) {
        setOvertime(seconds);
    }

    public int getByoYomiPeriods() {
        return byoYomiPeriods;
    }

    public void setByoYomiPeriods(int periods) {
        check(periods >= 0);
        int old = byoYomiPeriods;
        byoYomiPeriods = periods;
        changed(7, old != periods);
    }

    /** Stones to play in one Canadian period. */
    public int getCanadianStones() {
        return canadianStones;
    }

    public void setCanadianStones(int stones) {
        check(stones >= 0);
        int old = canadianStones;
        canadianStones = stones;
        changed(8, old != stones);
    }

    public int getByoYomiStones() {
        return getCanadianStones();
    }

    public void setByoYomiStones(int stones) {
        setCanadianStones(stones);
    }

    /** Komi that the rule set gives an even game: 0.5 with a handicap. */
    public float getDefaultKomi() {
        // The handicap is tested first, so every handicap game gets 0.5 whatever the rule set.
        if (handicap > 0)
            return 0.5f;
        switch (ruleSet) {
        case CHINESE:
        case AGA:
            return 7.5f;
        case NEW_ZEALAND:
            return 7.0f;
        default:
            return 6.5f;
        }
    }

    /** Japanese rules place handicap stones on the star points; the others place them freely. */
    public boolean isFixedHandicap() {
        return ruleSet == JAPANESE;
    }

    public boolean hasFreeHandicap() {
        return !isFixedHandicap();
    }

    /** Fixed handicaps stop at 9 stones. */
    public boolean hasHandicapLimit() {
        return isFixedHandicap();
    }

    /** White starts when fixed handicap stones are already on the board. */
    public boolean isBlackFirst() {
        // A handicap of 0 or 1 puts no fixed stones down, so black still moves first under
        // Japanese rules.
        return handicap < 2 || !isFixedHandicap();
    }

    /** Suicide is legal under New Zealand rules only. */
    public boolean isSuicideAllowed() {
        return ruleSet == NEW_ZEALAND;
    }

    /**
     * 0: only the simple ko rule; 1: positional superko (the side to move does not matter);
     * 2: situational superko.
     */
    public int getRepetitionRule() {
        // Japanese rules fall through to the default and keep only the simple ko rule.
        switch (ruleSet) {
        case CHINESE:
            return 1;
        case AGA:
        case NEW_ZEALAND:
            return 2;
        default:
            return 0;
        }
    }

    public int getKoType() {
        return getRepetitionRule();
    }

    /** 0: territory scoring (captures count); 1: area scoring (stones count). */
    public int getScoringType() {
        // Only Japanese rules score territory; Chinese, AGA and New Zealand rules score area.
        return ruleSet == JAPANESE ? 0 : 1;
    }

    public boolean isTerritoryScoring() {
        return getScoringType() == 0;
    }

    public boolean usesTerritory() {
        return isTerritoryScoring();
    }

    /** Points that white gets for black's handicap stones under area scoring. */
    public float getHandicapBonus() {
        // Japanese and New Zealand rules give no bonus.
        switch (ruleSet) {
        case CHINESE:
            return handicap;
        case AGA:
            // For example, 4 handicap stones give white 3 points under AGA rules and 4 under
            // Chinese rules.
            return handicap > 0 ? handicap - 1 : 0;
        default:
            return 0;
        }
    }

    /**
     * Seconds one player may use in a game: the main time plus the overtime periods (a very
     * large value without a time limit).
     */
    public int getGameTime() {
        switch (timeSystem) {
        case NO_TIME:
            // 2147483647 / 361 = 5948708; this value times 361 still fits in an int.
            return Integer.MAX_VALUE / 361;
        case BYO_YOMI:
            // For example, 600 s main time and 5 periods of 30 s give 750 s.
            return mainTime + overtime * byoYomiPeriods;
        case CANADIAN:
            // Only one Canadian period counts, and its stone count plays no part: 600 s plus a 300
            // s period gives 900 s.
            return mainTime + overtime;
        default:
            // Absolute time lands here; the setter allows no other value.
            return mainTime;
        }
    }

    public boolean isLocked() {
        return lock != 0;
    }

    /** Sets the lock count; 0 unlocks. */
    public void reset(int lock) {
        // The count is set as given, not added to.
        this.lock = lock;
    }

    public boolean isAreaScoring() {
        return !isTerritoryScoring();
    }
}
