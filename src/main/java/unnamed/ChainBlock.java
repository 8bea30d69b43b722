/*
 * Holds a group of Chain objects of one color with the eye and liberty counters the engine keeps
 * for it, and derives weakness, level and weight from them. Chains are added without duplicates by
 * Chain.index, and mergeFrom folds another block in through the same check.
 */
package unnamed;

import java.awt.Point;
import java.util.Vector;

/*
 * Class ChainBlock 地のかたまり。連(Chain)の集まり。
 */
public
class ChainBlock
{

	public Vector chains; /* Vector of Chain */
	public int color;

	public int status ;

	public int id ;
	public int eyeMark  ;
	public int dameCount ;
	public int weakCount ;

	public int semeaiEyes ;
	public int semeaiLiberties ;

	public int eyeTotal ;
	public int innerLiberties ;

	public GoEngine me ;


	public
	ChainBlock(GoEngine myEngine, int clr, int fid) {
		me = myEngine;
		chains = new Vector(30, 10);
		color = clr;
		status = 0 ;
		id = fid;
		eyeTotal = 0 ;
		dameCount = 0 ;
		innerLiberties = 0 ;
	}

	public
	int lifeStatus() {
		return status;
	}


	public
	void dump() {

		Vector dl = getDameList ();

		System.out.println("id=" + id + " family consists of.\\201@status= " +
				status + " dame=" + dl.size()) ;

		for (int i = 0; i < chains.size(); i++) {
			Chain chain = (Chain) chains.elementAt(i);
			chain.dump();
		}

	}


	public
	void replaceChain(Chain chain, int i)
	{
		// Replaces in place, so chain order and the indexes of other chains stay unchanged.
		chains.removeElementAt(i);
		chains.insertElementAt(chain, i);
	}

	public
	int addChain(Chain c)
	{
		// A chain whose index is already present is skipped; the result is 0 either way.
		for (int i = 0; i < chains.size(); i++ ) {
		Chain cs = (Chain)chains.elementAt(i);
		if (cs.index == c.index)
			return 0 ;
		}

		chains.addElement(c);

		return 0 ;

	}

	public
	boolean isWeak()
	{
		// Statuses 1 and 20 count as weak; 20 is also a value getLevel can return.
		if (status == 1) return true ;
		if (status == 20) return true ;

		return false ;
		
	}


	public
	int getLevel()
	{

		// The low byte of eyeTotal holds a cell count and the second byte holds type bits.
		int cells = eyeTotal & 0xff ;
		int tf = eyeTotal & 0xff00 ;

		if (cells >= 12)
			tf &= ~0x80 ;

		// Eight or more eye cells give 12 at once; otherwise a priority under 7 gives 1, and type
		// bits of exactly 1024 give 20, so eyeTotal 0x405 with priority 9 gives 20.
		if (cells >= 8) return 12 ;

		if (priority() < 7) {
			return 1 ;
		}

		if (tf == 1024)
			return 20 ;

		return 1 ;
	}


	public
	int mergeFrom(ChainBlock cc)
	{


		for (int i = 0; i < cc.chains.size(); i++) {
			Chain s = (Chain) cc.chains.elementAt(i);
			addChain(s);
		}

		return 1;
	}

	public
	int priority()
	{
		int res = 0;
		// Sum of each chain's eyeValue, so chains marked -1 lower it.
		for (int i = 0; i < chains.size(); i++) {
			Chain c = (Chain )chains.elementAt(i);
			res += c.eyeValue ;
		}
		// Any positive innerLiberties adds a fixed 16 to the weight.
		if (innerLiberties > 0)
		res += 16 ;
		return res ;
	}

	public Vector getDameList() {
		Vector dmz = new Vector(30, 10);
		// Only liberties of chains in the block's own color are collected, deduplicated by Point
		// equality.
		for (int i = 0; i < chains.size(); i++ ) {
			Chain chain = (Chain) chains.elementAt(i);
			if (chain.color != color)
				continue;
			for (int j = 0; j < chain.liberties.size(); j++) {
				Point pt = chain.liberty(j);
				int idx = dmz.indexOf(pt);
				if (idx < 0)
					dmz.addElement(pt);
			}

		}
		return dmz;
	}

}
