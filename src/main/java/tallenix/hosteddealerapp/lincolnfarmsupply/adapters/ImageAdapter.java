/*
 * Feeds a gallery from a list of image URL strings. Each item view holds an image and a progress
 * bar that are handed to the adapter's ImageDownloader on every bind. Views are recycled through a
 * ViewHolder kept in each view's tag. cancelAll lets the owner stop this adapter's outstanding
 * downloads.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.ImageDownloader;

/**
 * Adapter for displaying images in the Image Gallery
 */
public class ImageAdapter extends BaseAdapter {
	
	private List<String> lPictures;
    private Context context;
    private ImageDownloader imageLoader;
    
    private String sPicture;

    public ImageAdapter(List<String> lPictures, Context context) {
    	this.lPictures = lPictures;
        this.context = context;
        // Each adapter owns one downloader; cancelAll acts on this instance alone.
        this.imageLoader = new ImageDownloader(context);
    }
    
    @Override
    public int getCount() {
        return lPictures.size();
    }

    @Override
    public String getItem(int position) {
        return lPictures.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Every item reports id 0, whatever its position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	ViewHolder holder;

        // Views are inflated and looked up only for a new item. A recycled view brings its
        // ViewHolder in the tag that is set here.
        if (convertView == null) {
        	
        	convertView = LayoutInflater.from(context).inflate(R.layout.gallery_image_item, parent, false);

        	holder = new ViewHolder();
        	holder.ivImage = (ImageView) convertView.findViewById(R.id.ivPicture);
        	holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
        	convertView.setTag(holder);
        }
        else
        	holder = (ViewHolder) convertView.getTag();

        // sPicture is overwritten on each bind and holds only the URL bound most recently.
        sPicture = lPictures.get(position);
        
        // The list entry is passed to the downloader unchanged, together with the item's progress
        // bar.
        imageLoader.download(sPicture, holder.ivImage, holder.pb);

        return convertView;
    }
    
    /**
     * Forwards to the downloader's cancelAllPotentialDownloads.
     */
    public void cancelAll() {
    	imageLoader.cancelAllPotentialDownloads();
    }
    
    static class ViewHolder {
        ImageView ivImage;
        ProgressBar pb;
    }

}
