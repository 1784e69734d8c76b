/**
 * Computes incoming and outgoing tangents for a linked list of 3D keys, using each key's tension,
 * continuity and bias and the frame spacing of its neighbours. computeTangents walks the first n
 * nodes: each interior node gets both tangents from computeInner, then the first node's out
 * tangent and the last node's in tangent come from three-key end formulas. computeCoefficients
 * works one axis at a time and hands its two results back through the firstCoeff and secondCoeff
 * fields, which each caller reads right after the call. Lists with n of 2 or less are left
 * unchanged.
 */
public class SplineTangents {
  public double firstCoeff;
  public double secondCoeff;

  /**
   * n must not exceed the list's length, since nodeAt follows next links without null checks; with
   * n=4, computeInner runs on nodes (0,1,2) and (1,2,3), the start formula on (0,1,2) and the end
   * formula on (1,2,3).
   */
  public final void computeTangents(ListNode list,
                             int n) {
    if (n > 2) {
      // Each pass restarts nodeAt from the head, so the walk takes about n squared over two link
      // steps.
      for (int i=1;i<n-1;i++) {
        ListNode listItem1 = nodeAt(list,i-1);
        computeInner(listItem1,listItem1.next,listItem1.next.next);
      }
      ListNode listItem0 = nodeAt(list,0);
      computeTangentsStart(listItem0,listItem0.next,listItem0.next.next);
      ListNode listItemNMinus3 = nodeAt(list,n-3);
      computeTangentsEnd(listItemNMinus3,listItemNMinus3.next,listItemNMinus3.next.next);
    }
  }

  /**
   * Follows next index times from list; index 0 returns list itself.
   */
  private final ListNode nodeAt(ListNode list,
                                int index) {
    ListNode node;

    node = list;
    for (int i = 0; i < index; i++) {
      node = node.next;
    }
    return node;
  }

  /**
   * Sets only the last key's incoming tangent; dist01 here spans the first to the third frame. The
   * expression reduces to 1.5*centerDiff - (dist12/dist01)*origDiff, so points 0, 1, 2 at frames
   * 0, 10, 20 with tension 0 give 1.5 - 0.25*2 = 1.0, and tension 1 gives 0.
   */
  public final void computeTangentsEnd(ListNode listItem0,
                                ListNode listItem1,
                                ListNode listItem2) {
    double dist01 = listItem2.frame - listItem0.frame;
    double dist12 = listItem2.frame - listItem1.frame;

    double origDiff;
    double centerDiff;

    origDiff = listItem2.point.x - listItem0.point.x;
    centerDiff = listItem2.point.x - listItem1.point.x;
    listItem2.tangentIn.x = (1-listItem2.tension)*((origDiff*(0.25-(dist12/(2*dist01))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
    origDiff = listItem2.point.y - listItem0.point.y;
    centerDiff = listItem2.point.y - listItem1.point.y;
    listItem2.tangentIn.y = (1-listItem2.tension)*((origDiff*(0.25-(dist12/(2*dist01))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
    origDiff = listItem2.point.z - listItem0.point.z;
    centerDiff = listItem2.point.z - listItem1.point.z;
    listItem2.tangentIn.z = (1-listItem2.tension)*((origDiff*(0.25-(dist12/(2*dist01))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
  }

  /**
   * Sets only the first key's outgoing tangent, which reduces to 1.5*centerDiff -
   * (dist01/dist02)*origDiff; evenly spaced points 0, 1, 2 give 1.0. If the first and third keys
   * share a frame, the division yields an infinite or NaN value.
   */
  public final void computeTangentsStart(ListNode listItem0,
                                  ListNode listItem1,
                                  ListNode listItem2) {
    double dist02 = listItem2.frame - listItem0.frame;
    double dist01 = listItem1.frame - listItem0.frame;

    double origDiff;
    double centerDiff;

    origDiff = listItem2.point.x - listItem0.point.x;
    centerDiff = listItem1.point.x - listItem0.point.x;
    listItem0.tangentOut.x = (1-listItem0.tension)*((origDiff*(0.25-(dist01/(2*dist02))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
    origDiff = listItem2.point.y - listItem0.point.y;
    centerDiff = listItem1.point.y - listItem0.point.y;
    listItem0.tangentOut.y = (1-listItem0.tension)*((origDiff*(0.25-(dist01/(2*dist02))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
    origDiff = listItem2.point.z - listItem0.point.z;
    centerDiff = listItem1.point.z - listItem0.point.z;
    listItem0.tangentOut.z = (1-listItem0.tension)*((origDiff*(0.25-(dist01/(2*dist02))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
  }

  // incoming and outgoing tangents of the middle key, weighted by its parameters
  public final void computeInner(ListNode listItem0,
                          ListNode listItem1,
                          ListNode listItem2) {
    // dist is half the frame span, so with evenly spaced keys both normalized spacings are 1, and
    // pt1 and pt2 stay 1 whatever the continuity.
    double dist = 0.5*(listItem2.frame - listItem0.frame);

    double srcDiffNorm1 = listItem1.frame - listItem0.frame;
    srcDiffNorm1 = srcDiffNorm1/dist;

    double srcDiffNorm2 = listItem2.frame - listItem1.frame;
    srcDiffNorm2 = srcDiffNorm2/dist;

    // pt = s + |c|(1 - s) moves each spacing factor toward 1 as the continuity's magnitude grows.
    double absContinuity = Math.abs(listItem1.continuity);
    double pt1 = srcDiffNorm1 + absContinuity - absContinuity*srcDiffNorm1;
    double pt2 = srcDiffNorm2 + absContinuity - absContinuity*srcDiffNorm2;

    // Since 2 - (1 - x) is 1 + x, continuity1 and continuity2 are 1 - c and 1 + c, and bias1 and
    // bias2 below are 1 - b and 1 + b.
    double continuity1 = 1.0-listItem1.continuity;
    double continuity2 = 2.0-continuity1;

    double tension1 = 0.5*(1.0-listItem1.tension);
    double tension2 = tension1;

    tension1 *= continuity1;
    tension2 *= continuity2;

    double bias1 = 1.0-listItem1.bias;
    double bias2 = 2.0-bias1;

    // With tension, continuity and bias all 0 on even spacing, all four weights are 0.5, so both
    // tangents become the central difference; keys 0, 1, 3 give 0.5*1 + 0.5*2 = 1.5.
    double one = tension1*bias2*pt1;
    double two = tension2*bias1*pt1;
    double three = tension2*bias2*pt2;
    double four = tension1*bias1*pt2;

    computeCoefficients(listItem0.point.x, listItem1.point.x, listItem2.point.x, one, two, three, four);
    listItem1.tangentOut.x = this.secondCoeff;
    listItem1.tangentIn.x = this.firstCoeff;

    computeCoefficients(listItem0.point.y, listItem1.point.y, listItem2.point.y, one, two, three, four);
    listItem1.tangentOut.y = this.secondCoeff;
    listItem1.tangentIn.y = this.firstCoeff;

    computeCoefficients(listItem0.point.z, listItem1.point.z, listItem2.point.z, one, two, three, four);
    listItem1.tangentOut.z = this.secondCoeff;
    listItem1.tangentIn.z = this.firstCoeff;
  }

  /**
   * firstCoeff, taken as tangentIn, is one*diff01 + two*diff12, and secondCoeff, taken as
   * tangentOut, is three*diff01 + four*diff12; the next call overwrites both, so callers read them
   * first.
   */
  public final void computeCoefficients(double key0,
                                 double key1,
                                 double key2,
                                 double one,
                                 double two,
                                 double three,
                                 double four) {
    double diff01 = key1 - key0;
    double diff12 = key2 - key1;
    this.firstCoeff = one*diff01+two*diff12;
    this.secondCoeff = three*diff01+four*diff12;
  }
}
