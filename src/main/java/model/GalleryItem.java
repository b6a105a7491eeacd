package model;

/** One image of a gallery grid: where it is loaded from and whether it is picked. */
public class GalleryItem {
    public String imageUrl;
    public boolean selected;
}
