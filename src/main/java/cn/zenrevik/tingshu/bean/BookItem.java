package cn.zenrevik.tingshu.bean;

/**
 * 显示项
 * 
 */
public class BookItem extends BookInfo {

}
