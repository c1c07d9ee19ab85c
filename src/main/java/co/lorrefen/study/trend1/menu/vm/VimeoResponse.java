package co.lorrefen.study.trend1.menu.vm;

import java.util.List;

/**
 * Gson model of the reply of https://player.vimeo.com/video/&lt;id&gt;/config, holding only the part
 * the player reads: {"request": {"files": {"progressive": [Progressive, ...]}}}.
 */
public class VimeoResponse {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public static class Request {
        private Files files;

        public Files getFiles() {
            return files;
        }
    }

    public static class Files {
        private List<Progressive> progressive;

        public List<Progressive> getProgressive() {
            return progressive;
        }
    }
}
