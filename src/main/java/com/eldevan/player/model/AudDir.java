/*
 * Holds one directory entry for a list: display name, song count, selection and hide flags, a
 * background value and a file name. A separate add flag marks an entry that stands for adding
 * rather than for a real directory. Values come from one of three constructors and are read or
 * changed through getters and setters; only the count text is derived.
 */
package com.eldevan.player.model;

public class AudDir {

    private    String name = "未知" ; //名称
    private int count = 0 ;//下歌曲数量
    private Boolean isSelected = false;//是否被选中
    private Boolean checkIsHide = false;//是否隐藏
    /**
     * Only the single-argument constructor sets this; the other two constructors leave it false.
     */
    public boolean add = false ; //是否为添加
    private String background;
    private String fileName;

   public AudDir(String background,String name,int count,Boolean isSelected,Boolean checkIsHide,String fileName){
	   this.background = background;
	   this.name = name;
	   this.count = count;
	   this.isSelected = isSelected;
	   this.checkIsHide = checkIsHide;
	   this.fileName = fileName;
   }
   
   /**
    * Same as the full constructor except the hide flag, which keeps its default of false.
    */
   public AudDir(String background,String name,int count,Boolean isSelected,String fileName){
	   this.background = background;
	   this.name = name;
	   this.count = count;
	   this.isSelected = isSelected;
	   this.fileName = fileName;
  }
   
   /**
    * Leaves name as 未知, count 0 and both flags false, while background and fileName stay null.
    */
   public AudDir(boolean add) {
      this.add = add ;
      
   }

public String getBackground(){
	return background;
}

public void setBackground(String background){
	this.background = background;
}

public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
/**
 * Appends 首 to the number, so a count of 5 gives "5首".
 */
public String getCount() {
	return count+"首";
}
public void setCount(int integer) {
	this.count = integer;
}
public Boolean getIsSelected() {
      return isSelected;
}
public void setIsSelected(Boolean isSelected) {
      this.isSelected = isSelected;
}

 public String getFileName(){
	return this.fileName;
}
 
 public void setFileName(String fileName){
	 this.fileName = fileName;
 }
 
 public Boolean getCheckIsHide(){
	 return this.checkIsHide;
 }
 
 public void setCheckIsHide(Boolean isHide){
	 this.checkIsHide = isHide;
 }
}
