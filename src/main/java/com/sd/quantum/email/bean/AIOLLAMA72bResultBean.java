/*
 * Holds one parsed reply from a chat model service: status fields code, msg and data, generation
 * metadata such as model, created_at, done and done_reason, token counts and timings, and the
 * reply message itself in the nested MessageBean. Field names keep their snake_case form, so a
 * mapper that binds JSON keys to field names by reflection, as Gson does by default, fills them
 * without annotations.
 */
package com.sd.quantum.email.bean;

public class AIOLLAMA72bResultBean {

    private int code;
    private String created_at;
    private String data;
    private boolean done;
    private String done_reason;
    /**
     * Counts and durations are long and are stored exactly as received, with no unit conversion.
     */
    private long eval_count;
    private long eval_duration;
    private long load_duration;
    /**
     * Stays null until set, so callers must check it before reading the content.
     */
    private MessageBean message;
    private String model;
    private String msg;
    private long prompt_eval_count;
    private long prompt_eval_duration;
    private long total_duration;

    /**
     * Static nested class, so instances can be created without an enclosing result object; it
     * carries just the role and text of one message.
     */
    public static class MessageBean {

        private String content;
        private String role;

        public String getContent() {
            return this.content;
        }

        public String getRole() {
            return this.role;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setRole(String role) {
            this.role = role;
        }
    }

    public int getCode() {
        return this.code;
    }

    public String getCreated_at() {
        return this.created_at;
    }

    public String getData() {
        return this.data;
    }

    public String getDone_reason() {
        return this.done_reason;
    }

    public long getEval_count() {
        return this.eval_count;
    }

    public long getEval_duration() {
        return this.eval_duration;
    }

    public long getLoad_duration() {
        return this.load_duration;
    }

    public MessageBean getMessage() {
        return this.message;
    }

    public String getModel() {
        return this.model;
    }

    public String getMsg() {
        return this.msg;
    }

    public long getPrompt_eval_count() {
        return this.prompt_eval_count;
    }

    public long getPrompt_eval_duration() {
        return this.prompt_eval_duration;
    }

    public long getTotal_duration() {
        return this.total_duration;
    }

    /**
     * The boolean getter uses the is-prefix convention, so bean tools see a property named done.
     */
    public boolean isDone() {
        return this.done;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void setDone_reason(String done_reason) {
        this.done_reason = done_reason;
    }

    public void setEval_count(long eval_count) {
        this.eval_count = eval_count;
    }

    public void setEval_duration(long eval_duration) {
        this.eval_duration = eval_duration;
    }

    public void setLoad_duration(long load_duration) {
        this.load_duration = load_duration;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPrompt_eval_count(long prompt_eval_count) {
        this.prompt_eval_count = prompt_eval_count;
    }

    public void setPrompt_eval_duration(long prompt_eval_duration) {
        this.prompt_eval_duration = prompt_eval_duration;
    }

    public void setTotal_duration(long total_duration) {
        this.total_duration = total_duration;
    }
}
