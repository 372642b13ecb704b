/**
 * Message为借阅和预约信息的存储类
 */
public class Message {
    /**
     * Holds the date in its bracketed input form. number begins with 'B' or 'C'.
     */
    private final String date; //该信息的时间
    private final String student;   //相关的同学
    private final String number;//所需要的书的编号，无论是B编号还是C编号

    /**
     * Message类的构造函数
     *
     * @param date    表示时间
     * @param student 表示所需借阅图书的同学
     * @param number  表示所需借书的编号
     */
    public Message(String date, String student, String number) {
        this.date = date;
        this.student = student;
        this.number = number;
    }

    public String getDate() {
        return date;
    }

    public String getStudent() {
        return student;
    }

    public String getNumber() {
        return number;
    }
}
