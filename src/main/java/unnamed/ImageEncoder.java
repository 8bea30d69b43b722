package unnamed;

import java.awt.Image;

/*
 * Interface for an image encoder
 */
public interface ImageEncoder
{
	/**
	 * Encodes the image at the given size in at most maxSize bytes. Callers treat an exception as
	 * a failure.
	 */
	public abstract byte[] encode(Image image, int desiredWidth, int desiredHeight, int maxSize);
}
