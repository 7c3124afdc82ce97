/*
 * Holds one step of an order's status timeline for display: a state number, three icon ints, a
 * title, two detail lines and an explanation. The static compareStatusRank works out a state from
 * a step code and an order's current rank, and the setters and getters carry the rest to whatever
 * draws the step.
 */
package ir.melnovio.model;

public class TimelineStep
{
    private int state;
    private int firstIcon;
    private int secondIcon;
    private int mainIcon;

    private String title;
    private String firstDetail;
    private String secondDetail;
    private String explanation;

    // 1 when the step is the order's current one, 0 when it is still ahead, 2 when it is passed
    public static int compareStatusRank(int code, Order2 order) {
        int result;
        // Worked example with the order at rank 3: code 3 gives 1, code 5 gives 0 and code 1 gives
        // 2. Equality is tested first, so a code equal to the rank is never counted as ahead or
        // passed.
        if (code == order.getStatusRank()) {
            result = 1;
        } else if (code > order.getStatusRank()) {
            result = 0;
        } else {
            result = 2;
        }
        return result;
    }

    public String getTitle() {
        return this.title;
    }

    public void setFirstIcon(int icon) {
        this.firstIcon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstDetail() {
        return this.firstDetail;
    }

    public void setSecondIcon(int icon) {
        this.secondIcon = icon;
    }

    public void setFirstDetail(String detail) {
        this.firstDetail = detail;
    }

    public String getSecondDetail() {
        return this.secondDetail;
    }

    /**
     * The value is stored as given, with no check that it is one of the 0, 1 or 2 that
     * compareStatusRank returns.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setSecondDetail(String detail) {
        this.secondDetail = detail;
    }

    public int getFirstIcon() {
        return this.firstIcon;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public int getSecondIcon() {
        return this.secondIcon;
    }

    public String getExplanation() {
        return this.explanation;
    }

    public int getState() {
        return this.state;
    }

    public int getMainIcon() {
        return this.mainIcon;
    }
}
