/*
 * Serializable model entry: a model or model-group name with a count, plus category id,
 * manufacturer and event type.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.classes;

import java.io.Serializable;

public class Model implements Serializable{
	public String ModelName;
	public boolean IsModelGroup;
	public int Count;
	
	public String CategoryID;
	public String Manufacturer;
	public String EventType;
	/**
	 * The group name starts empty, unlike the other string fields, which start null.
	 */
	public String ModelGroupName = "";
	
	public String getModelName(){
		return ModelName;
	}
	
	public boolean IsModelGroup(){
		return IsModelGroup;
	}
	
	public int getCount(){
		return Count;
	}
}
