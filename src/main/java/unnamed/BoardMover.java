/*
 * Removes a captured block from the board model and hands its area to the opposing side, tm = 3 -
 * color. applyMove first walks every stone of the block's chains, rewriting cell flags, influence
 * and potential for tm. collectGroups then records the empty chains (epl) and tm blocks (rsea)
 * touching the block, and these blocks are merged into one receiving block. Empty regions whose
 * non-tm neighbours all pass isSafeChain become its territory, and tm blocks beside them are
 * merged in through deadFamilies before calculateEye reruns. The three vectors are rebuilt on each
 * applyMove call, so collectGroups and addDeadGroup only make sense during one.
 */
package unnamed;

import java.awt.Point;
import java.util.Vector;

/**
 * 石を取り込んだときの盤面更新処理。
 */
public
class BoardMover {

	
	/**
	 * 盤面エンジン
	 */
	private GoEngine me ;

	/**
	 * 取り込む石に隣接する相手のブロックを記録しておく。
	 */
	private Vector	rsea ;

	/**
	 * 取り込む石に隣接する空点の連を記録しておく。
	 */
	private Vector	epl ;

	/**
	 * 死んでる連の記録
	 */
	private Vector deadFamilies ;


	/** adhocに決め打ちしたowner */
	public ChainBlock owner ;

	/** デバッグ出力フラグ */
	public boolean debug = false;

	/**
	* コンストラクタ
	*/
	public
	BoardMover(GoEngine aBoard)
	{
		// Every board lookup goes through the engine; debug output follows the engine's debugOn as
		// read at construction only.
		me = aBoard;
		debug = aBoard.debugOn ;
	}


	/**
	 * ownerの石を取り込み、盤面を更新する。
	 */
	public
	ChainBlock applyMove(ChainBlock owner)
	{

		// Fresh vectors on each call, so records from an earlier capture never leak into this one.
		rsea = new Vector(10);
		epl = new Vector(10);
		deadFamilies = new Vector(10);

		// Colors are 1 and 2, so an owner of color 1 gives tm 2 and the reverse.
		int rs = owner.color ;
		int tm = 3 - rs ;

		if (debug) {
		System.out.println("Torikomi entered  Owner t=" + tm);
		}

		int oset = 0;
		int noit = 0;
	
		for (int i = 0; i < owner.chains.size(); i++) {
			Chain chain = (Chain) owner.chains.elementAt(i);

			// A negative dameCount tags every liberty cell with mark 100; the territory pass below
			// then adds bit 0x20 to such cells.
			if (owner.dameCount < 0) {
				for (int k = 0; k < chain.libertyCount(); k++) {
					Point pt = chain.liberty(k);
					EngineCell c = me.cellAt(pt.x, pt.y);
					me.cells[c.index].mark = 100;
				}
			}

			if (debug)
				chain.dump();

			int rc = chain.color ;

			// 全部とってしまう処理。
			if (rc == rs) {
				chain.kind = 6 ;
				owner.replaceChain(chain, i);
			}
			if (rc == tm) {
				chain.kind = 0 ;
				owner.replaceChain(chain, i);
			}


			for (int x = 0; x < chain.stones.size(); x++) {
				Point pt = (Point) chain.stones.elementAt(x);
				EngineCell c = me.cellAt(pt.x, pt.y);

				// The receiving block is chosen once, at the first stone on an occupied cell: the
				// tm block nearest that point, or else the first black block, or the first white
				// one when tm is 2.
				if ((oset == 0) && (c.state != 0)) {
					oset = 1;
					this.owner = me.nearestBlock(pt, tm);
					if (this.owner == null) {
						System.out.println(" fowner null");
						this.owner = (ChainBlock) me.blackBlocks.elementAt(0);
						if (tm == 2)
						this.owner = (ChainBlock) me.whiteBlocks.elementAt(0);
					}
				}

				// All four bits give 0x4444, so for tm 2 a captured stone's cell gets 0x4446, a tm
				// stone just 2 and an empty cell 0x4442.
				int anti_pos = 0x4 | 0x40 | 0x400 | 0x4000 ;

				if (rc == rs) {
					markNeighbors(pt);
				}
				if (rc == tm) {
					anti_pos = 0 ;
				}
		
				if (rc == 0) {
					anti_pos = 0x40 | 0x400 | 0x4000 ;
				}

				c.flags = anti_pos | tm ;
				me.copyFlags(c);

				// Occupied cells shift influence, -1 for the captured color and +1 for tm.
				if (rc > 0) {
					int z = 1 ;
					if (rc == rs) z = -1 ;
					me.propagateInfluence(pt.x, pt.y, z );
				}

				if ((rc == 0) || (rc == rs))
				{
					// Captured and empty cells take a fixed potential, 50 when tm is 1 and -50
					// when tm is 2.
					c.potential = (tm == 1 ? 50 : -50);
					me.copyPotential(c);
				}

			}
		}
		// Must run after the stone loop; when rsea is still empty it replaces this.owner with the
		// first tm block it finds.
		collectGroups(owner);

		me.mergeBlocks(this.owner, owner);

		/* adjacent Family should be merged to owner */
		for (int i = 1; i < rsea.size(); i++) {
			// Starting at 1 skips rsea[0], which collectGroups also made this.owner, so the block
			// is not merged into itself.
			ChainBlock f = (ChainBlock) rsea.elementAt(i);
			me.mergeBlocks(this.owner, f);
		}

		/* update epl */
		for (int k = 0; k < epl.size(); k++) {
			Chain chain = (Chain) epl.elementAt(k);

			boolean OKsw = true;
			// adjacentChain(j) is read right after countAdjacentChains for the same chain, with j
			// kept below the returned count.
			int jmax = me.countAdjacentChains(chain);

			for (int j = 0; j < jmax; j++) {
				Chain cc = me.adjacentChain(j);
				if (cc.color != tm) {
					if (me.isSafeChain(cc))
						;
					else
						OKsw = false;
				}
			}

			if (debug) {
				System.out.println("OKsw" + OKsw);
			}

			if (OKsw == true) {
				for (int j = 0; j < chain.stones.size(); j++) {
					Point pt = (Point) chain.stones.elementAt(j);
					EngineCell c = me.cellAt(pt.x, pt.y);

					me.clearEyeCell(pt);
					// Territory flags; for tm 1 this is 0x80 | 0x4000 | 0x401 = 0x4481.
					c.flags = 0x80 | 0x4000 | (1024 + tm);
					if (c.mark == 100) {
						int ff = c.flags;
						c.flags = ff | 0x20;
					}
					me.copyFlags(c);

					// tm stones beside the new territory have their blocks queued once each in
					// deadFamilies for the merge below.
					for (int zz = 0; zz < c.neighborCount; zz++) {
						EngineCell neighbor = me.cellAt(c.neighborX[zz], c.neighborY[zz]);
						if (neighbor.state == tm) {
							ChainBlock fm = me.blockOf(neighbor);
							addDeadGroup(fm);
						}

					}

				}
				chain.eyeValue = 0;
				this.owner.addChain(chain);
				// Records the chain's new block id in the engine's index table.
				me.chainBlocks[chain.index] = this.owner.id ;
			} else {

				if (debug) {
				System.out.println(" hhhh rsea size=" + chain.stones.size());
				}

				for (int j = 0; j < chain.stones.size(); j++) {
					Point pt = (Point) chain.stones.elementAt(j);
					me.clearEyeCell(pt);
					EngineCell c = me.cellAt(pt.x, pt.y);
					// Where potentialSign gives tm, the cell gets 0x440 plus the color if
					// hasSafeFlag is positive, else color + 256; where it gives 0 the cell gets
					// 0x4048; any other sign leaves the flags as they were.
					int s = me.potentialSign(pt);
					if (s == tm) {
						if (me.hasSafeFlag(pt) > 0)
							c.flags =	0x40 | 0x400 | s;
						else
							c.flags = s + 256 ;
					}

					if (s == 0) {
						c.flags = 8 | 0x4000 | 0x40;
					}
					me.copyFlags(c);
				}

			}
		}

		/* merge deadFamilies into owner */
		for (int k = 0; k < deadFamilies.size(); k++) {
			ChainBlock df = (ChainBlock) deadFamilies.elementAt(k);
			me.mergeBlocks(this.owner, df);
		}

		// Status -1 is set before calculateEye recomputes the merged block.
		this.owner.status =  -1;

		me.calculateEye(this.owner);

		// Returns the receiving block, not the captured one passed in.
		return this.owner ;
	}

	/**
	 *死んだ連を記録しておく
	 */
	public
	void addDeadGroup(ChainBlock f)
	{
		// Keeps deadFamilies free of duplicates, compared by equals.
		int ffi = deadFamilies.indexOf(f);
		if (ffi < 0)
			deadFamilies.addElement(f);
	}

	/**
	 * ドラゴンの石と接している連を記録しておく。
	 */
	public
	int collectGroups(ChainBlock owner)
	{
		// Only neighbours of the block's stones count: empty chains go to epl, and tm chains whose
		// cell lacks bit 4 go to rsea as their blocks, each added once; the result is always 0.
		int sp = 0;
		int rs = owner.color ;
		int tm = 3 - rs ;
		for (int i = 0; i < owner.chains.size(); i++) {
			Chain c = (Chain) owner.chains.elementAt(i);
			for (int j = 0; j < c.stones.size(); j++) {
				Point pt = (Point) c.stones.elementAt(j);
				EngineCell cc = me.cellAt(pt.x, pt.y);
				for (int k = 0; k < cc.neighborCount; k++) {
					EngineCell cf = me.cellAt(cc.neighborX[k], cc.neighborY[k]);
					Chain ee = me.chainOf(cf);
					if (ee.color == 0) { // blank
						int ei = epl.indexOf(ee);
						if (ei < 0) {
							epl.addElement(ee);
						}
					} else if (ee.color == tm) {
						int ff = cf.flags;
						if ((ff & 4) == 0) {
							ChainBlock f = me.blockOfChain(ee);

							int ffi = -1;

							if (rsea.size() > 0) {
								ffi = rsea.indexOf(f);
							} else {
								this.owner = f ;
							}
							if (ffi < 0) {
								rsea.addElement(f);
							}
						}
					}
				}
			}
		}
		return 0;
	}

	public
	void markRemovable(int x, int y)
	{
		// Only empty points matter; a kind 2 chain there gets eyeValue -1 and is written back
		// through replaceChain.
		EngineCell c = me.cellAt (x, y);
		if (c.state != 0)
			return ;
		
		Chain chain = me.chainOf (c);
		if (chain.kind == 2) {
			chain.eyeValue = -1 ;
			me.replaceChain (chain);
		}
	}

	/*
	 * 斜めに隣接する4点を調べる
	 */
	public
	void markNeighbors(Point pt)
	{
		// The four diagonal points of pt, each handed to markRemovable.
		markRemovable(pt.x + 1, pt.y + 1);
		markRemovable(pt.x - 1, pt.y + 1);
		markRemovable(pt.x - 1, pt.y - 1);
		markRemovable(pt.x + 1, pt.y - 1);
	}

}
