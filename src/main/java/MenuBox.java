/**
 * Holds the position, size and two colors of a menu box, plus parallel label and value arrays that
 * exist only when active is 1 at construction. The setters ignore writes when active is 0 or when
 * the index is at or past capacity.
 */
public final class MenuBox
{
  public int color;
  public int normalColor;
  public int left;
  public int top;
  public int width;
  public int height;
  public int active;
  public int capacity;
  public int selected;
  public String[] labels;
  public int[] values;

  public MenuBox(int left, int top, int width, int height, int color, int normalColor, int active, int capacity)
  {
    this.active = active;
    if (this.active == 1) {
      this.capacity = capacity;

      this.labels = new String[this.capacity];

      this.values = new int[this.capacity];
    }
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;

    this.color = color;

    this.normalColor = normalColor;
  }

  public final void setLabel(int index, String label) {
    if (this.active == 0)
      return;
    if (index >= this.capacity)
      return;
    this.labels[index] = label;
  }

  public final void setEntry(int index, String label, int value) {
    if (this.active == 0)
      return;
    if (index >= this.capacity)
      return;
    this.labels[index] = label;

    this.values[index] = value;
  }

  /**
   * Discards every entry and allocates empty arrays of the new size, so entries must be set again
   * afterwards.
   */
  public final void resize(int newCapacity) {
    if (this.active == 0)
      return;
    for (int i = 0; i < this.capacity; i++) {
      this.labels[i] = null;
    }
    this.values = null;

    this.labels = null;

    this.capacity = newCapacity;
    this.labels = new String[this.capacity];
    this.values = new int[this.capacity];
  }
}
