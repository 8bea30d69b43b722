/*
 * Part of the stand-in for the online Go server (see StandinServer): the rules of Go for the
 * games the stand-in runs (part of the game side).
 */
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * A Go position: stones, turn, captures, the simple ko, two passes to scoring, dead stones and
 * the count. Colors: 0 black, 1 white, 2 empty.
 */
public class GoBoard {
    public static final int BLACK = 0, WHITE = 1, EMPTY = 2;

    public final int size;
    private final int[] cells;
    public int turn = BLACK;
    public final int[] captures = new int[2];
    /** The point a stone may not be played on this turn (ko), or -1. */
    private int ko = -1;
    public int passes;
    private final boolean[] dead;

    public GoBoard(int size) {
        this.size = size;
        cells = new int[size * size];
        dead = new boolean[size * size];
        java.util.Arrays.fill(cells, EMPTY);
    }

    public int at(int x, int y) {
        return cells[y * size + x];
    }

    public boolean isDead(int x, int y) {
        return dead[y * size + x];
    }

    public boolean isScoring() {
        return passes >= 2;
    }

    private List<Integer> neighbors(int p) {
        List<Integer> n = new ArrayList<>(4);
        int x = p % size, y = p / size;
        if (x > 0) n.add(p - 1);
        if (x < size - 1) n.add(p + 1);
        if (y > 0) n.add(p - size);
        if (y < size - 1) n.add(p + size);
        return n;
    }

    /** The stones of the group at p (p must hold a stone). */
    public List<Integer> group(int p) {
        List<Integer> g = new ArrayList<>();
        boolean[] seen = new boolean[cells.length];
        int c = cells[p];
        g.add(p);
        seen[p] = true;
        for (int i = 0; i < g.size(); i++)
            for (int q : neighbors(g.get(i)))
                if (!seen[q] && cells[q] == c) {
                    seen[q] = true;
                    g.add(q);
                }
        return g;
    }

    private boolean hasLiberty(List<Integer> g) {
        for (int p : g)
            for (int q : neighbors(p))
                if (cells[q] == EMPTY)
                    return true;
        return false;
    }

    /** Places a setup stone (handicap). */
    public void place(int x, int y, int c) {
        cells[y * size + x] = c;
    }

    /**
     * Plays a stone of the color to move; returns the captured points, or null if the move is
     * illegal (occupied, off the board, ko or suicide).
     */
    public List<Integer> play(int x, int y) {
        if (isScoring() || x < 0 || y < 0 || x >= size || y >= size)
            return null;
        int p = y * size + x;
        if (cells[p] != EMPTY || p == ko)
            return null;
        int c = turn, o = 1 - c;
        cells[p] = c;
        List<Integer> taken = new ArrayList<>();
        for (int q : neighbors(p))
            if (cells[q] == o) {
                List<Integer> g = group(q);
                if (!hasLiberty(g))
                    for (int s : g)
                        if (cells[s] == o) {
                            cells[s] = EMPTY;
                            taken.add(s);
                        }
            }
        if (!hasLiberty(group(p))) {
            cells[p] = EMPTY;
            for (int s : taken)
                cells[s] = o;
            return null;
        }
        // A single stone that took a single stone and has one liberty makes a ko.
        ko = -1;
        if (taken.size() == 1 && group(p).size() == 1) {
            int libs = 0;
            for (int q : neighbors(p))
                if (cells[q] == EMPTY)
                    libs++;
            if (libs == 1)
                ko = taken.get(0);
        }
        captures[c] += taken.size();
        turn = o;
        passes = 0;
        return taken;
    }

    public void pass() {
        ko = -1;
        passes++;
        turn = 1 - turn;
    }

    /** Marks the group at a point dead (or alive); returns its stones, empty for an empty point. */
    public List<Integer> setDead(int x, int y, boolean isDead) {
        int p = y * size + x;
        if (cells[p] == EMPTY)
            return new ArrayList<>();
        List<Integer> g = group(p);
        for (int s : g)
            dead[s] = isDead;
        return g;
    }

    /**
     * The owner of each point once dead stones are removed: 0 / 1 territory of black / white
     * (for empty points and dead stones), 2 neutral, -1 a live stone.
     */
    public int[] territory() {
        int[] owner = new int[cells.length];
        boolean[] seen = new boolean[cells.length];
        for (int p = 0; p < cells.length; p++) {
            if (cells[p] != EMPTY && !dead[p]) {
                owner[p] = -1;
                continue;
            }
            if (seen[p])
                continue;
            List<Integer> region = new ArrayList<>();
            region.add(p);
            seen[p] = true;
            int borders = 0;
            for (int i = 0; i < region.size(); i++)
                for (int q : neighbors(region.get(i))) {
                    if (cells[q] != EMPTY && !dead[q])
                        borders |= 1 << cells[q];
                    else if (!seen[q]) {
                        seen[q] = true;
                        region.add(q);
                    }
                }
            int o = borders == 1 ? BLACK : borders == 2 ? WHITE : EMPTY;
            for (int q : region)
                owner[q] = o;
        }
        return owner;
    }

    /**
     * The points of each side: territory rules count territory plus captures (dead stones count
     * as captures); area rules count stones plus territory. Komi goes to White.
     */
    public double[] score(boolean territoryRules, float komi) {
        int[] owner = territory();
        double[] score = new double[2];
        for (int p = 0; p < cells.length; p++) {
            if (owner[p] == BLACK || owner[p] == WHITE)
                score[owner[p]]++;
            else if (owner[p] == -1 && !territoryRules)
                score[cells[p]]++;
            // A dead stone is a prisoner of the other side, in neutral ground too.
            if (territoryRules && cells[p] != EMPTY && owner[p] != -1)
                score[1 - cells[p]]++;
        }
        if (territoryRules) {
            score[BLACK] += captures[BLACK];
            score[WHITE] += captures[WHITE];
        }
        score[WHITE] += komi;
        return score;
    }

    /** White's lead in half points (negative: Black leads). */
    public int whiteLeadHalfPoints(boolean territoryRules, float komi) {
        double[] score = score(territoryRules, komi);
        return (int) Math.round((score[WHITE] - score[BLACK]) * 2);
    }
}
