/*
 * Wraps a java.io.File with a selected flag and a hidden flag, both false unless a constructor or
 * setter changes them; the three constructors differ only in which flags they set.
 */
package com.eldevan.player.model;

import java.io.File;

public class Dir {

   private File file;
   private Boolean isSelected = false;//是否被选中
   private Boolean isHide = false;//是否隐藏
   
   public Dir(File file){
	   this.file = file;
   }
   
   /**
    * Sets the hidden flag only; selected stays false.
    */
   public Dir(File file,Boolean isHide){
	   this.file = file;
	   this.isHide = isHide;
   }
   
   public Dir(File file,Boolean isSelected,Boolean isHide){
	   this.file = file;
	   this.isSelected = isSelected;
	   this.isHide = isHide;
   }

public File getFile() {
	return file;
}
public void setFile(File file) {
	this.file = file;
}
public Boolean getIsSelected() {
      return isSelected;
}
public void setIsSelected(Boolean isSelected) {
      this.isSelected = isSelected;
}

public Boolean getIsHide() {
      return isHide;
}
public void setIsHide(Boolean isHide) {
      this.isHide = isHide;
}



}
