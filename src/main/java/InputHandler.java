/*
 * Runs the simulation one command at a time; each command is a bracketed date, a student id
 * prefixed by its library name, an action and a book number. When the date changes, end settles
 * the previous batch and arDay then runs any arranging days that were passed. Failed borrows,
 * smeared flags and cross-library returns are buffered in orders, smeared and returnOut. end then
 * decides, for each failed borrow, whether some shelf can supply a copy or a reservation must be
 * made. endContinue prints the shipments and, unless this is the final flush, the next-day
 * arrivals and loans.
 */
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * InputHandler为处理输入的对象，批次地处理同学还书和借书的信息
 */
public class InputHandler {
    /**
     * Keyed by library name, which is the part of a student id before the first hyphen.
     */
    private final HashMap<String, LibSystem> systems;//保存所有图书馆的信息，以及能够与其他图书馆进行交互。
    /**
     * Keyed by the ids MainClass assigns from 0 to n-1, so counting j up from 0 visits the
     * libraries in input order.
     */
    private final HashMap<Integer, LibSystem> sequence;//按照图书馆加入的顺序进行交互，该结构最后不会进行改变

    /**
     * Each entry is the raw split input line: date, student, action, book number.
     */
    private ArrayList<String[]> orders;//记录所有没有借阅成功的订单信息
    private HashMap<String, ArrayList<String[]>> returnOut;//记录所有跨馆还书的信息，按所属图书馆分组
    /**
     * A smeared command only flags the book; the fine and repair are applied when the same student
     * returns it.
     */
    private final HashMap<String, HashSet<String>> smeared;//按同学记录被污染的图书
    private final DateTimeFormatter formatter;//按照该格式，方便对日期进行计算
    /**
     * Kept in the bracketed input form; substring(1, 11) strips the brackets before parsing.
     */
    private String date;

    /**
     * InputHandler的构造函数
     *
     * @param systems 所有的图书馆
     */
    public InputHandler(HashMap<String, LibSystem> systems) {
        //初始化相关成员变量
        this.systems = systems;
        orders = new ArrayList<>();
        returnOut = new HashMap<>();
        smeared = new HashMap<>();
        formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        date = "[2023-01-01]";
        //按照图书馆加入的顺序进行编号
        this.sequence = new HashMap<>();
        // Rebuilds an id index from the name map. The loops in arDay and end need the ids to be
        // distinct and contiguous from 0.
        for (LibSystem system : systems.values())
            this.sequence.put(system.getId(), system);
    }

    /**
     * 处理批量的输入，主要是借阅或者还书的信息
     *
     * @param buff 表示每一个的输入
     */
    public void handleInput(String[] buff) {
        String school = buff[1].split("-")[0];
        LibSystem libSystem = systems.get(school);
        //判断上一次批次处理已经结束了，可以对跨日期的进行判断
        if (!date.equals(buff[0])) {
            // The previous batch is settled first, including its next-day arrivals and loans,
            // before arranging days count the holding maps.
            end(false);
            // Covers the arranging days strictly after the old date, up to and including the new
            // one.
            arDay(date.substring(1, 11), buff[0].substring(1, 11));
            date = buff[0];
        }
        //处理借阅还书两种情况
        switch (buff[2]) {
            // A borrow the self-service machine does not complete is kept for end, which either
            // sources it from some shelf or turns it into a reservation.
            case "borrowed" -> {
                //如果符合借阅条件就处理，不符合就保存
                if (!libSystem.getSsMachine().borrowBook(buff[0], buff[1], buff[3]))
                    orders.add(buff);
            }
            //如果是第一次就保存，处理截停的流程
            case "smeared" -> {
                // A student may flag several books; the set ignores a repeated flag.
                if (smeared.containsKey(buff[1]))
                    smeared.get(buff[1]).add(buff[3]);
                else {
                    HashSet<String> books = new HashSet<>();
                    books.add(buff[3]);
                    smeared.put(buff[1], books);
                }
            }
            // Numbers starting with C are self-service books, which the machine also tracks; any
            // other book is a desk loan whose records are cleared.
            case "lost" -> {
                //分类处理书在自助服务机还是现场借阅的情况
                if (buff[3].charAt(0) == 'C') {
                    libSystem.getSsMachine().removeMessage(buff[1], buff[3]);
                    libSystem.getBrLibrarian().lostBook(buff[0], buff[1], buff[3], false);
                } else
                    //现场借阅的图书需要清除借阅记录
                    libSystem.getBrLibrarian().lostBook(buff[0], buff[1], buff[3], true);
            }
            // The smeared flag is consumed by this return. An emptied set is removed, so
            // containsKey stays a valid test.
            case "returned" -> {
                //在还书时检查是否要推动截停的流程
                boolean isSmeared = smeared.containsKey(buff[1]) && smeared.get(buff[1]).contains(buff[3]);
                //在成功推动流程后，就删除保留的截停信息
                if (isSmeared) {
                    smeared.get(buff[1]).remove(buff[3]);
                    if (smeared.get(buff[1]).isEmpty())
                        smeared.remove(buff[1]);
                }
                //需要处理向外部的
                String dst;
                if (buff[3].charAt(0) == 'C')
                    //对自助服务机和现场借书情况进行处理
                    dst = libSystem.getSsMachine().returnBook(buff[0], buff[1], buff[3], isSmeared);
                else
                    dst = libSystem.getBrLibrarian().returnBook(buff[0], buff[1], buff[3], isSmeared);
                // dst is the owning library. A mismatch with the student's library means the book
                // is shipped back during end.
                if (!dst.equals(school))
                    //图书属于其他图书馆时，进行对外部还书的处理
                    returnOut.computeIfAbsent(dst, k -> new ArrayList<>()).add(buff);
            }
            default -> System.out.println("wrong input");//其余非法参数
        }
    }

    /**
     * 处理一批借还书完毕时，对图书馆进行整理
     *
     * @param day1 上一批次借还书结束的时间
     * @param day2 当前批次的借还书的时间
     */
    public void arDay(String day1, String day2) {
        // Both dates are reduced to day of year, and the arranging date is rebuilt with a fixed
        // year, so both dates must lie in that year.
        LocalDate date1 = LocalDate.parse(day1, formatter);
        LocalDate date2 = LocalDate.parse(day2, formatter);
        //转换为一年中的第几天
        int num1 = date1.getDayOfYear();
        int num2 = date2.getDayOfYear();
        // Only the first matching day in the gap buys and arranges; later ones only print the
        // line. Example: going from day 2 to day 8 checks days 3 to 8, where 4 and 7 satisfy i % 3
        // == 1, and only day 4 arranges.
        boolean arranged = false;
        //轮询其是否经过了"3 * k + 1"时能够进行采购以及预约的判断
        for (int i = num1 + 1; i <= num2; i++)
            if (i % 3 == 1) {
                String arDay = "[" + LocalDate.ofYearDay(2023, i) + ']';
                if (!arranged) {
                    //先由各馆采购部购书
                    for (int j = 0; j < sequence.size(); j++)
                        sequence.get(j).getPurDepartment().buy(arDay);
                    //打印相关的信息
                    System.out.println(arDay + " arranging librarian arranged all the books");
                    // Every library buys before any library arranges.
                    for (int j = 0; j < sequence.size(); j++)
                        sequence.get(j).getArLibrarian().arrangeBook(arDay);
                    arranged = true;
                } else
                    //之后的整理日只打印整理信息
                    System.out.println(arDay + " arranging librarian arranged all the books");
            }
    }

    /**
     * 一批借还书命令执行完后就会调用的函数
     */
    public void end(boolean isEnd) {
        //维护那本书要从那里进行借阅，按订单记录
        HashMap<String[], String> source = new HashMap<>();
        //执行完以下操作，能够对没有借阅成功的书根据规则进行借阅
        for (int id = 0; id < sequence.size(); id++) {
            // Libraries are visited in id order, and the inner loop handles only orders from
            // students of that library, so failed borrows are served library by library.
            String school = sequence.get(id).getBookShelf().getName();
            for (int i = 0; i < orders.size(); i++) {
                //只处理本馆同学的订单
                String[] beforeBuff = orders.get(i);
                String beforeSchool = beforeBuff[1].split("-")[0];
                LibSystem beforeSystem = systems.get(beforeSchool);
                if (beforeSchool.equals(school)) {
                    //检查他们借阅图书的资格，对符合条件的预约
                    if (beforeSystem.getSsMachine().canOrder(beforeBuff[1], beforeBuff[3])) {
                        // A shelf qualifies if it lists the book and allows borrowing it. It must
                        // also hold more copies than this batch has already promised from that
                        // shelf to other students. Example: a shelf with 2 copies of B-1 and two
                        // other students already assigned there gives 2 > 2, which fails, so the
                        // search moves on.
                        boolean hasBook = false;
                        //在各馆书架中查找可借阅的该书
                        for (LibSystem system : systems.values())
                            if (system.getBookShelf().hasBook(beforeBuff[3]) &&
                                    //本批次已分给其他同学的同款书也要扣除
                                    system.getBookShelf().getBookNum(beforeBuff[3]) > source.entrySet().stream().filter(e ->
                                            e.getKey()[3].equals(beforeBuff[3]) && !e.getKey()[1].equals(beforeBuff[1]) &&
                                            e.getValue().equals(system.getBookShelf().getName())).count() &&
                                    system.getBookShelf().canBorrow(beforeBuff[3])) {
                                hasBook = true;
                                // The first qualifying library in the systems map's iteration
                                // order wins. The order stays in the list so it can be shipped.
                                source.put(beforeBuff, system.getBookShelf().getName());
                                break;
                            }
                        //各馆都没有可借的书，就向预约馆员预约
                        if (!hasBook) {
                            // With no copy anywhere, the order becomes a reservation at the
                            // student's own library and leaves the list. i-- offsets the shift
                            // caused by the removal.
                            beforeSystem.getOrLibrarian().orderBook
                                    (beforeBuff[0], beforeBuff[1], beforeBuff[3]);
                            orders.remove(i);
                            i--;
                        }
                    } else {
                        // An order the student is not allowed to place is dropped without a
                        // reservation.
                        orders.remove(i);
                        i--;
                    }
                }
            }
        }
        //删除同一同学重复的跨馆借阅订单
        for (int i = 0; i < orders.size(); i++) {
            // Keeps the earlier order of each clashing pair, so a student keeps one B-book order
            // and one order per number. A dropped order's entry stays in source, but endContinue
            // only walks the remaining orders.
            String[] beforeBuff = orders.get(i);
            for (int j = i + 1; j < orders.size(); j++)
                if (beforeBuff[1].equals(orders.get(j)[1]))
                    //同一同学只保留一本B类书，同一款书只保留一个订单
                    if ((beforeBuff[3].charAt(0) == 'B' && orders.get(j)[3].charAt(0) == 'B') ||
                            beforeBuff[3].equals(orders.get(j)[3])) {
                        orders.remove(j);
                        j--;
                    }
        }
        //运送图书
        endContinue(source, isEnd);
    }

    /**
     * 处理跨馆运送图书的状态转移
     *
     * @param source 没有借阅到的同学借阅到图书的来源
     */
    public void endContinue(HashMap<String[], String> source, boolean isEnd) {
        //获取当前的时间
        int day = LocalDate.parse(date.substring(1, 11), formatter).getDayOfYear();
        //外部还书运送
        for (String dst : returnOut.keySet())
            for (String[] beforeBuff : returnOut.get(dst)) {
            // A returned foreign book is shipped by the student's own library to its owner, dated
            // the current batch day.
            systems.get(beforeBuff[1].split("-")[0]).
                    getPurDepartment().
                    transport("[" + LocalDate.ofYearDay(2023, day) + ']', beforeBuff[3], dst);
        }
        for (int i = 0; i < orders.size(); i++) {
            //同馆跨馆借阅运送
            String[] beforeBuff = orders.get(i);
            // Each order still in the list has a source entry, because end removed every order it
            // could not source. The lending library ships the book.
            systems.get(source.get(beforeBuff)).
                    getPurDepartment().
                    transport("[" + LocalDate.ofYearDay(2023, day) + ']', beforeBuff[3], source.get(beforeBuff));
        }
        // On the final flush only departures are printed; arrivals, loans and the buffer reset are
        // skipped.
        if (!isEnd) {
            //外部还书运送到达，整合成功，修改state
            for (String dst : returnOut.keySet())
                for (String[] beforeBuff : returnOut.get(dst)) {
                // Arrivals are dated the day after the batch.
                systems.get(dst).
                        getPurDepartment().
                        receive("[" + LocalDate.ofYearDay(2023, day + 1) + ']', beforeBuff[3], dst);
            }
            //同馆跨馆借阅运送到达，整合成功，修改state
            for (int i = 0; i < orders.size(); i++) {
                String[] beforeBuff = orders.get(i);
                systems.get(beforeBuff[1].split("-")[0]).
                        getPurDepartment().
                        receive("[" + LocalDate.ofYearDay(2023, day + 1) + ']', beforeBuff[3], source.get(beforeBuff));
            }
            //同时，再将运送到达的书借阅给同学们。
            for (int i = 0; i < orders.size(); i++) {
                // Each delivered book is lent through the student's own purchasing department,
                // which is given the source library's name.
                String[] beforeBuff = orders.get(i);
                systems.get(beforeBuff[1].split("-")[0]).
                        getPurDepartment().
                        borrowBook("[" + LocalDate.ofYearDay(2023, day + 1) + ']', beforeBuff[1], beforeBuff[3], source.get(beforeBuff));
            }
            //再将batch清空
            orders = new ArrayList<>();
            // The buffers are reset only here; smeared flags carry over across batches.
            returnOut = new HashMap<>();
        }
    }

}
