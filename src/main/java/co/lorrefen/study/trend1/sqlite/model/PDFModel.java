package co.lorrefen.study.trend1.sqlite.model;

/**
 * A row of DatabaseHelper's pdf_master table, which has the same columns as video_master.
 */
public class PDFModel extends VideoModel {
}
