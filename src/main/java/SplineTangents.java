public class SplineTangents {
  public double firstCoeff;
  public double secondCoeff;

  public final void computeTangents(ListNode list,
                             int n) {
    if (n > 2) {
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

  private final ListNode nodeAt(ListNode list,
                                int index) {
    ListNode node;

    node = list;
    for (int i = 0; i < index; i++) {
      node = node.next;
    }
    return node;
  }

  public final void computeTangentsEnd(ListNode listItem0,
                                ListNode listItem1,
                                ListNode listItem2) {
    double dist01 = listItem2.value - listItem0.value;
    double dist12 = listItem2.value - listItem1.value;

    double origDiff;
    double centerDiff;

    origDiff = listItem2.mapU.x - listItem0.mapU.x;
    centerDiff = listItem2.mapU.x - listItem1.mapU.x;
    listItem2.mapV.x = (1-listItem2.left)*((origDiff*(0.25-(dist12/(2*dist01))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
    origDiff = listItem2.mapU.y - listItem0.mapU.y;
    centerDiff = listItem2.mapU.y - listItem1.mapU.y;
    listItem2.mapV.y = (1-listItem2.left)*((origDiff*(0.25-(dist12/(2*dist01))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
    origDiff = listItem2.mapU.z - listItem0.mapU.z;
    centerDiff = listItem2.mapU.z - listItem1.mapU.z;
    listItem2.mapV.z = (1-listItem2.left)*((origDiff*(0.25-(dist12/(2*dist01))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
  }

  public final void computeTangentsStart(ListNode listItem0,
                                  ListNode listItem1,
                                  ListNode listItem2) {
    double dist02 = listItem2.value - listItem0.value;
    double dist01 = listItem1.value - listItem0.value;

    double origDiff;
    double centerDiff;

    origDiff = listItem2.mapU.x - listItem0.mapU.x;
    centerDiff = listItem1.mapU.x - listItem0.mapU.x;
    listItem0.mapW.x = (1-listItem0.left)*((origDiff*(0.25-(dist01/(2*dist02))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
    origDiff = listItem2.mapU.y - listItem0.mapU.y;
    centerDiff = listItem1.mapU.y - listItem0.mapU.y;
    listItem0.mapW.y = (1-listItem0.left)*((origDiff*(0.25-(dist01/(2*dist02))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
    origDiff = listItem2.mapU.z - listItem0.mapU.z;
    centerDiff = listItem1.mapU.z - listItem0.mapU.z;
    listItem0.mapW.z = (1-listItem0.left)*((origDiff*(0.25-(dist01/(2*dist02))))+(centerDiff-origDiff/2)*3/2+origDiff/2);
  }

  // incoming and outgoing tangents of the middle key, weighted by its parameters
  public final void computeInner(ListNode listItem0,
                          ListNode listItem1,
                          ListNode listItem2) {
    double dist = 0.5*(listItem2.value - listItem0.value);

    double srcDiffNorm1 = listItem1.value - listItem0.value;
    srcDiffNorm1 = srcDiffNorm1/dist;

    double srcDiffNorm2 = listItem2.value - listItem1.value;
    srcDiffNorm2 = srcDiffNorm2/dist;

    double tensionMapU = Math.abs(listItem1.right);
    double pt1 = srcDiffNorm1 + tensionMapU - tensionMapU*srcDiffNorm1;
    double pt2 = srcDiffNorm2 + tensionMapU - tensionMapU*srcDiffNorm2;

    double continuityMapU1 = 1.0-listItem1.right;
    double continuityMapU2 = 2.0-continuityMapU1;

    double leftRightMapU1 = 0.5*(1.0-listItem1.left);
    double leftRightMapU2 = leftRightMapU1;

    leftRightMapU1 *= continuityMapU1;
    leftRightMapU2 *= continuityMapU2;

    double weightMapU1 = 1.0-listItem1.weight;
    double weightMapU2 = 2.0-weightMapU1;

    double one = leftRightMapU1*weightMapU2*pt1;
    double two = leftRightMapU2*weightMapU1*pt1;
    double three = leftRightMapU2*weightMapU2*pt2;
    double four = leftRightMapU1*weightMapU1*pt2;

    computeCoefficients(listItem0.mapU.x, listItem1.mapU.x, listItem2.mapU.x, one, two, three, four);
    listItem1.mapW.x = this.secondCoeff;
    listItem1.mapV.x = this.firstCoeff;

    computeCoefficients(listItem0.mapU.y, listItem1.mapU.y, listItem2.mapU.y, one, two, three, four);
    listItem1.mapW.y = this.secondCoeff;
    listItem1.mapV.y = this.firstCoeff;

    computeCoefficients(listItem0.mapU.z, listItem1.mapU.z, listItem2.mapU.z, one, two, three, four);
    listItem1.mapW.z = this.secondCoeff;
    listItem1.mapV.z = this.firstCoeff;
  }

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
