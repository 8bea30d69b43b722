/*
 * Scales an image to exactly width by height, then encodes it as JPEG no larger than maxLength
 * bytes. When the aspect ratios differ, the larger scale factor is used so every output pixel is
 * covered, and the overflow is centred and cropped. Quality starts high and drops step by step
 * until the bytes fit. The method returns null if no quality fits or no JPEG writer is available.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class JpegEncoder implements ImageEncoder {

    public byte[] encode(Image image, int width, int height, int maxLength) {

        int imageWidth = image.getWidth(null);
        int imageHeight = image.getHeight(null);
        BufferedImage op = new BufferedImage(width, height,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = (Graphics2D) op.getGraphics();
        if (imageWidth == width && imageHeight == height) {
            g.drawImage(image, 0, 0, null);
        } else {
            AffineTransform xform = new AffineTransform();
            // Example: 200x100 into 100x100 gives scaleX 0.5 and scaleY 1.0. The else branch
            // scales by 1.0 and shifts x by -(200-100)/2 = -50, cropping 50 px on each side.
            double scaleX = width / (double) imageWidth;
            double scaleY = height / (double) imageHeight;
            // Always fill every pixel.  Center the other dimension.
            if (scaleX > scaleY) {
                xform.translate(0., -(imageHeight * scaleX - height) * .5);
                xform.scale(scaleX, scaleX);
            } else {
                xform.translate(-(imageWidth * scaleY - width) * .5, 0);
                xform.scale(scaleY, scaleY);
            }
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                    RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(image, xform, null);
        }
        IIOImage img = new IIOImage(op, null, null);

        // Lower the quality step by step until the result fits in maxLength.
        try {
            ImageWriter jpegWriter = ImageIO.getImageWritersByMIMEType("image/jpeg").next();
            JPEGImageWriteParam jpegParam = (JPEGImageWriteParam) jpegWriter.getDefaultWriteParam();
            jpegParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Quality goes 0.9, 0.81, 0.729 and so on, which gives 28 tries before it falls below
            // 0.05. Each try writes into a new buffer, so a rejected size leaves nothing behind.
            for (float quality = 0.9F; quality > 0.05F; quality *= 0.9F) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                jpegWriter.setOutput(new MemoryCacheImageOutputStream(bytes));
                jpegParam.setCompressionQuality(quality);
                jpegWriter.write(null, img, jpegParam);
                if (bytes.size() <= maxLength) {
                    return bytes.toByteArray();
                }
            }
        } catch (Exception e) {
            // In case no JPEG writer is available.
        }
        return null;
    }
}
