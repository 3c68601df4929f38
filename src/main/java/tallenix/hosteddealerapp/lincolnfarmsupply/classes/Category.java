/*
 * Serializable node of a category tree, holding its id, industry, name, a has-children flag and
 * its child categories, read through three getters.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Category  implements Serializable{
	public int CategoryID;
	public String IndustryName;
	public String CategoryName;
	public boolean HasChildren;
	/**
	 * Starts as an empty list, never null, and is not kept in step with HasChildren, which callers
	 * set on their own.
	 */
	public List<Category> SubCategories = new ArrayList<Category>();
	
	//Constructors
	public Category (){

	}

	// Get Methods
	public String getCategoryName(){
		return CategoryName;
	}
	
	public int getId(){
		return CategoryID;
	}
	
	public boolean getHasChildren(){
		return HasChildren;
	}

}
