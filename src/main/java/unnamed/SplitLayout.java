/*
 * Places the host's four parts: a header above the left component, and a side header above the
 * right component. In vertical mode the right component sits beside the left one; otherwise it
 * sits below it. On each layout pass the orientation follows the container's aspect ratio, and a
 * change is passed on to the host through applyOrientation. The size methods store the four
 * children's minimum or preferred sizes in fields. combineSize and layoutChildren read those
 * fields, so a compute call must come first.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

import javax.swing.JComponent;

/**
* Allocates space for the container so the contained components of a GamePanelBase
* are at appropriate places.
*/
public class SplitLayout implements LayoutManager2 {
  private final GamePanelBase host;
  private Dimension headerSize, sideSize;
  private Dimension listSize, detailSize;
  private boolean vertical = true;
  /**
   * Starts true so that the first layout or size query calls setVertical, and the host learns its
   * orientation before any sizes are measured.
   */
  private boolean needsUpdate = true;
  
  public SplitLayout(GamePanelBase host) {
    this.host = host;
  }
  
  public void invalidateLayout(Container parent) {}
  
  public float getLayoutAlignmentX(Container parent) {
    return .5f;
  }
  
  public float getLayoutAlignmentY(Container parent) {
    return .5f;
  }
  
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }
  
  /**
   * No-ops, because the children are reached through the host rather than registered here.
   */
  public void addLayoutComponent(String name, Component comp) {}
  
  public void addLayoutComponent(Component comp, Object constraints) {}
  
  public void removeLayoutComponent(Component comp) {}
  
  public void layoutContainer(Container component) {
    Dimension size = component.getSize();
    Insets insets = component.getInsets();
  
    boolean wide = isWide(size, insets);
    // setVertical runs only on the first pass or when the aspect ratio flips, which avoids calling
    // applyOrientation on every layout.
    if (needsUpdate || (wide != vertical))
      setVertical(wide);
    
    layoutChildren(component, size, insets);
  }
  
  /**
   * Layouts for a preferrably smaller size if no space is left,
   * but not smaller than the minimum size.
   */
  public void layoutChildren(Container component,
          Dimension size, Insets insets) {
    Dimension temp2;
    // This call leaves preferred sizes in the fields. If they do not fit, the next call overwrites
    // them with minimum sizes, and the size is raised to at least the minimum.
    Dimension temp = computePreferredSize(this.vertical, insets);
    if (temp.width > size.width || temp.height > size.height) {
      temp2 = computeMinimumSize(this.vertical, insets);
      if (temp2.width > size.width)
        size.width = temp2.width;
      if (temp2.height > size.height)
        size.height = temp2.height;
    }
  
    int listH, detH, num;
    // Height left for the list below the header and its 2-pixel gap. In horizontal mode the detail
    // height and a second gap are taken off as well.
    listH = size.height - (insets.top + headerSize.height + 2 + insets.bottom);
    if (!vertical)
      listH -= 2 + detailSize.height;
    num = sideSize.width;
    if (vertical && detailSize.width > num)
      num = detailSize.width;
    // Width of the left column. Example: size 800x600 with zero insets, a header 20 high, a side
    // header 150 wide and a detail 200 wide in vertical mode give listH 578 and detH 598, and
    // minOf then caps detH at 578.
    detH = size.width - (insets.left + 2 + num + insets.right);
    detH = minOf(detH, listH);
  
    if (detH > listH)
      detH = listH;
  
    // In horizontal mode the list is cut to the column width, but kept tall enough that header,
    // gap and list reach the side header's height.
    if (!vertical && listH > detH) {
      listH = detH;
      if (listH + headerSize.height + 2 < sideSize.height)
        listH = sideSize.height - (headerSize.height + 2);
  
    }
    host.header.setBounds(
        insets.left, insets.top, detH, headerSize.height);
    getLeftComponent().setBounds(
        insets.left,
        insets.top + headerSize.height + 2, detH, listH);
    // num is now the x position of the right column: the left column plus its 2-pixel gap.
    num = insets.left + 2 + detH;
    host.sideHeader.setBounds(num, insets.top,
            size.width - (num + insets.right), sideSize.height);
    if (vertical) {
      getRightComponent().setBounds(num,
              insets.top + sideSize.height + 2,
              size.width - (num + insets.right),
              size.height - (insets.top
                              + sideSize.height + 2 + insets.bottom));
    } else {
      // The right component spans the whole inner width below the header and the list, and +4
      // covers the two 2-pixel gaps.
      getRightComponent().setBounds(insets.left,
              insets.top + headerSize.height + listH + 4,
              size.width - (insets.left + insets.right),
              size.height - (insets.top + insets.bottom
                              + headerSize.height + listH + 4));
    }
  }
  
  /**
   * @return the component that is placed beside or below the left one.
   */
  public JComponent getRightComponent() {
    return host.right();
  }
  
  public JComponent getLeftComponent() {
    return host.left();
  }
  
  public Dimension minimumLayoutSize(Container component) {
    if (needsUpdate)
      setVertical(vertical);
    return computeMinimumSize(this.vertical, component.getInsets());
  }
  
  /**
   * Overwrites all four size fields as a side effect.
   */
  public Dimension computeMinimumSize(boolean vertical, Insets insets) {
    headerSize = host.header.getMinimumSize();
    sideSize = host.sideHeader.getMinimumSize();
    listSize = getLeftComponent().getMinimumSize();
    detailSize = getRightComponent().getMinimumSize();
  
    return combineSize(vertical, insets);
  }
  
  public Dimension preferredLayoutSize(Container component) {
    if (needsUpdate)
      setVertical(vertical);
    return computePreferredSize(this.vertical, component.getInsets());
  }
  
  public Dimension computePreferredSize(boolean vertical, Insets insets) {
    headerSize = host.header.getPreferredSize();
    sideSize = host.sideHeader.getPreferredSize();
    listSize = getLeftComponent().getPreferredSize();
    detailSize = getRightComponent().getPreferredSize();
    return combineSize(vertical, insets);
  }
  
  /**
   * Example: header 100x20, list 120x300, side header 80x20, detail 200x250 and zero insets.
   * Vertical mode gives 322x322, since the left stack of 322 beats the right stack of 272.
   * Horizontal mode gives 202x574.
   */
  private Dimension combineSize(boolean vertical, Insets insets) {
    int wid = listSize.width, heig;
    int t2 = headerSize.width;
    if (t2 > wid)
      wid = t2;
    heig = headerSize.height + 2 + listSize.height;
    t2 = sideSize.width;
    if (vertical) {
      if (detailSize.width > t2)
        t2 = detailSize.width;
  
      int sideH = sideSize.height + 2 + detailSize.height;
      if (sideH > heig)
        heig = sideH;
    } else {
      heig += 2 + detailSize.height;
    }
    wid = insets.left + wid + 2 + t2 + insets.right;
    heig = insets.top + heig + insets.bottom;
    return new Dimension(wid, heig);
  }
  
  /** Returns whether the inner area is wider than it is high. */
  private boolean isWide(Dimension size, Insets insets) {
    // On a tie this returns false, which puts the right component below the left.
    return (size.width - (insets.left + insets.right))
            > (size.height - (insets.top + insets.bottom));
  }
  
  /** Sets whether the right component is placed beside the left one
   * rather than below it. */
  public void setVertical(boolean vertical) {
    needsUpdate = false;
    this.vertical = vertical;
    host.applyOrientation(vertical);
    
  }
  
  /** @return whether the right component is placed beside the left one. */
  public boolean isVertical() {
    return vertical;
  }
  
  /** Returns the smaller of two values. */
  public int minOf(int d1, int d2) {
    // On a tie this returns d1.
    return (d2 >= d1) ? d1 : d2;
  }
}
