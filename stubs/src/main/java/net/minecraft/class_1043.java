// Stand-in for Minecraft's NativeImageBackedTexture: a texture made from an image; counts uploads
// and frees the image when closed.
package net.minecraft;

public class class_1043 extends class_1044 {
    private class_1011 image;
    private int uploads;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    /** setImage: the old image is freed. */
    public void method_4526(class_1011 image) {
        this.image.close();
        this.image = image;
    }

    public void method_4524() {
        uploads++;
    }

    public int uploads() {
        return uploads;
    }

    @Override
    public void close() {
        image.close();
    }
}
