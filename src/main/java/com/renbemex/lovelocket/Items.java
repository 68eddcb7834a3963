package com.renbemex.lovelocket;

public class Items {
 /* Every item has a title.
  */
    private String title;


    public Items(String title){
        this.title = title;
    }

    /**
     * Returns the title given to the constructor, null included.
     */
    public String getText(){
        return title;
    }
}
