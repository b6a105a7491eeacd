package grid;

/** Row holder of a BaseGridAdapter that remembers the position it was made for. */
public class PositionViewHolder {
    public final int position;

    public PositionViewHolder(int position) {
        this.position = position;
    }
}
