/*
 * Registers request handlers on a DispatchServer through install, each of which deserializes its
 * request with Serializer into a query object and builds a reply from sample data computed from
 * the current clock. Trips exist only for the user "driver01", violations and wallet entries only
 * for the driver with id 101, and articles only for the data's own company. Date ranges are
 * widened to whole local days through dayOf, and lists are paged fifteen at a time with page
 * numbers counted from 1. Accepted feedback, survey answers and changed passwords are kept per
 * server in weakly keyed maps that later calls read back. For example, answered consults the
 * stored answers so that a second send of the same survey is refused, and ChangeDriverPass checks
 * and updates the stored password.
 */
package dispatch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.peltafen.sdriver.article.Article;
import com.peltafen.sdriver.article.ArticleList;
import com.peltafen.sdriver.article.ArticleRequest;
import com.peltafen.sdriver.history.StatisticalItem;
import com.peltafen.sdriver.support.NewsItem;
import com.peltafen.sdriver.wallet.WalletTransaction;

import unnamed.LockAutoHistoryRequest;
import unnamed.LockStatisticLoader;
import unnamed.RatingHistoryDetailRequest;
import unnamed.RatingHistoryTask;
import unnamed.LoadTask;
import unnamed.ChangeDriverPassMessage;
import unnamed.DriverFeedbackMessage;
import unnamed.FieldIndex;
import unnamed.HelperResponseHandler;
import unnamed.DriverSurveyRequest;
import unnamed.FlaggedRecord;
import unnamed.Question;
import unnamed.SortableItem;
import unnamed.SurveyListRequest;
import unnamed.SurveySummary;
import unnamed.Serializer;
import unnamed.ViolateHistoryLoader;
import unnamed.WalletHistoryRequest;
import unnamed.TripDetailTask;
import unnamed.TripHistoryRequest;
import unnamed.TripStatisticsLoader;

/**
 * The stand-in's answers for the driver's other screens (drawer entries): trip history and its
 * statistics, lock and violation history, wallet, ratings, news, help items, feedback, surveys and password changes, from the stand-in's own trips, articles, violations and wallet entries of each driver.
 */
public final class DriverScreensReplies {

    /** The page size the history list asks for. */
    static final int PAGE_SIZE = 15;
    static final String[] STATUS_TITLES = {"Done", "Timed out", "Rejected", "Cancelled", "Wrong passenger",
            "Not selected"};

    /** One trip of a driver: when, where, the amounts of its fare and its status. */
    static final class Trip {
        final String bookId;
        final long time;
        final String from;
        final String to;
        final int tripMoney;
        final int waitMoney;
        final int extraMoney;
        final int status;
        final int distance;

        Trip(String bookId, long time, String from, String to, int tripMoney, int waitMoney, int extraMoney,
             int status, int distance) {
            this.bookId = bookId;
            this.time = time;
            this.from = from;
            this.to = to;
            this.tripMoney = tripMoney;
            this.waitMoney = waitMoney;
            this.extraMoney = extraMoney;
            this.status = status;
            this.distance = distance;
        }

        int total() {
            return status == 0 ? tripMoney + waitMoney + extraMoney : 0;
        }
    }

    private DriverScreensReplies() {
    }

    /** The first driver's trips: three today (from midnight), two a day for the 10 days before, one 40 days ago (seconds). */
    static List<Trip> trips(String user) {
        List<Trip> trips = new ArrayList<>();
        if (!"driver01".equals(user)) {
            return trips;
        }
        long now = System.currentTimeMillis() / 1000;
        long today = startOfDay(now);
        int n = 0;
        for (int day = 0; day <= 10; day++) {
            for (int k = 0; k < (day == 0 ? 3 : 2); k++) {
                long time = day == 0 ? today + k * 60 : today - day * 86400L + (8 + k) * 3600L;
                trips.add(new Trip("BK" + (1000 + n), time, "Pickup " + n, "Drop " + n, 50000 + 1000 * n,
                        n % 3 == 0 ? 5000 : 0, n % 4 == 0 ? 10000 : 0, n % 5 == 4 ? 3 : 0, 12000 + 100 * n));
                n++;
            }
        }
        trips.add(new Trip("BK" + (1000 + n), today - 40 * 86400L + 9 * 3600L, "Old pickup", "Old drop", 70000, 0,
                0, 0, 20000));
        return trips;
    }

    static long startOfDay(long seconds) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds * 1000);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000;
    }

    /**
     * The day a range end the phone sends falls on: the phone sends its local time cut to the hour and moved by
     * its offset to the server's clock (a fraction of a second), so it is taken to the nearest hour first.
     */
    static long dayOf(long seconds) {
        return startOfDay(Math.round(seconds / 3600.0) * 3600);
    }

    /** The trips between the days of from and to (whole days, as the phone sends hours), newest first. */
    static List<Trip> tripsIn(String user, long from, long to) {
        List<Trip> found = new ArrayList<>();
        for (Trip trip : trips(user)) {
            if (trip.time >= dayOf(from) && trip.time < dayOf(to) + 86400) {
                found.add(trip);
            }
        }
        found.sort((a, b) -> Long.compare(b.time, a.time));
        return found;
    }

    /** The driver's options JSON that the login reply carries: the VTP payment number. */
    static String options(DispatchData.Driver driver) {
        return "{\"VTP\":\"09" + (12345600 + driver.driverId) + "\"}";
    }

    /** The driver a screen names by user name, full name or plate; null when none. */
    static DispatchData.Driver driverOf(DispatchData data, String id) {
        for (DispatchData.Driver driver : data.drivers) {
            if (driver.user.equals(id) || driver.name.equals(id) || driver.plate.equals(id)) {
                return driver;
            }
        }
        return null;
    }

    /** One violation of the first driver: when (seconds), its kind, its points and where. */
    static final class Violation {
        final long time;
        final LockStatisticLoader.ViolateType type;
        final String title;
        final int points;
        final String address;

        Violation(long time, LockStatisticLoader.ViolateType type, String title, int points, String address) {
            this.time = time;
            this.type = type;
            this.title = title;
            this.points = points;
            this.address = address;
        }
    }

    /** The first driver's violations: two today, one yesterday, one 3 days ago. */
    static List<Violation> violations(DispatchData.Driver driver) {
        List<Violation> list = new ArrayList<>();
        if (driver == null || driver.driverId != 101) {
            return list;
        }
        long today = startOfDay(System.currentTimeMillis() / 1000);
        list.add(new Violation(today + 60, LockStatisticLoader.ViolateType.BY_POINT, "Refused a trip", 2, "Central Station"));
        list.add(new Violation(today + 120, LockStatisticLoader.ViolateType.BY_NUMBER_VIOLATE_PUBLIC, "Late pickup", 0, ""));
        list.add(new Violation(today - 86400 + 3600, LockStatisticLoader.ViolateType.BY_POINT, "Refused a trip", 2,
                "Old Quarter"));
        list.add(new Violation(today - 3 * 86400 + 3600, LockStatisticLoader.ViolateType.BY_NUMBER_VIOLATE_PRIVATE,
                "Phone off", 0, ""));
        return list;
    }

    /** The driver a screen names by its driver code (the login reply's nickname). */
    static DispatchData.Driver driverByCode(DispatchData data, String code) {
        for (DispatchData.Driver driver : data.drivers) {
            if (String.valueOf(driver.driverId).equals(code)) {
                return driver;
            }
        }
        return null;
    }

    /**
     * The first driver's wallet: a top-up each 4 days for 40 days and the fee of each done trip, oldest first;
     * the balance after each entry is kept on it.
     */
    static List<WalletTransaction> wallet(DispatchData.Driver driver) {
        List<WalletTransaction> entries = new ArrayList<>();
        if (driver == null || driver.driverId != 101) {
            return entries;
        }
        long today = startOfDay(System.currentTimeMillis() / 1000);
        for (int day = 40; day >= 0; day -= 4) {
            entries.add(entry(entries.size() + 1, WalletTransaction.TransactionType.ADD, "Top-up", today - day * 86400L
                    + 7 * 3600, 200000));
        }
        for (Trip trip : trips(driver.user)) {
            if (trip.status == 0) {
                entries.add(entry(entries.size() + 1, WalletTransaction.TransactionType.MINUS, "Trip fee " + trip.bookId,
                        trip.time, trip.total() / 10));
            }
        }
        entries.sort((a, b) -> Long.compare(a.timestamp, b.timestamp));
        double balance = 0;
        for (WalletTransaction entry : entries) {
            balance += entry.typeCode == WalletTransaction.TransactionType.ADD.ordinal() ? entry.amount : -entry.amount;
            entry.balance = balance;
        }
        return entries;
    }

    static WalletTransaction entry(int id, WalletTransaction.TransactionType type, String title, long time, int amount) {
        WalletTransaction entry = new WalletTransaction();
        entry.orderId = id;
        entry.typeCode = type.ordinal();
        entry.title = title;
        entry.timestamp = time;
        entry.amount = amount;
        entry.statusCode = WalletTransaction.TransactionStatus.CONFIRM.ordinal();
        entry.statusText = "Confirmed";
        return entry;
    }

    static final String[] CRITERIA = {"Punctuality", "Driving", "Attitude"};

    /** A passenger's score of a done trip on one criterion, 3 to 5 from the trip's number. */
    static float score(Trip trip, int criterion) {
        return 3 + (Integer.parseInt(trip.bookId.substring(2)) + criterion) % 3;
    }

    /** The trip's rating: the mean of its criteria. */
    static float rating(Trip trip) {
        float sum = 0;
        for (int c = 0; c < CRITERIA.length; c++) {
            sum += score(trip, c);
        }
        return sum / CRITERIA.length;
    }

    /** The company's news: 20 articles, one each 12 hours up to now, newest last (publish times in seconds). */
    static List<Article> articles(DispatchData data, int companyId) {
        List<Article> articles = new ArrayList<>();
        if (companyId != data.company.id) {
            return articles;
        }
        long now = System.currentTimeMillis() / 1000;
        for (int id = 1; id <= 20; id++) {
            Article article = new Article();
            article.id = id;
            article.title = "News number " + id;
            article.source = data.company.name;
            article.publishTime = now - (20 - id) * 12 * 3600L - 60;
            article.summary = "127.0.0.1/news?id=" + id;
            articles.add(article);
        }
        return articles;
    }

    /** A driver's feedback as the server reads it (DriverFeedbackMessage.FeedbackRecord's layout). */
    public static class Feedback {
        @FieldIndex(index = 0)
        public String subject;
        @FieldIndex(index = 1)
        public String title;
        @FieldIndex(index = 2)
        public String text;
        @FieldIndex(index = 3)
        public List<Photo> photos;
        @FieldIndex(index = 4)
        public int type;
    }

    /** One attached photo (DriverFeedbackMessage.Payload): JPEG bytes. */
    public static class Photo {
        @FieldIndex(index = 0, length = 32)
        public byte[] data;
    }

    /** The feedback each stand-in took, in order. */
    private static final Map<DispatchServer, List<Feedback>> FEEDBACK =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static List<Feedback> feedback(DispatchServer server) {
        return FEEDBACK.computeIfAbsent(server, s -> new CopyOnWriteArrayList<>());
    }

    static final String[][] HELP = {
            {"How to take a trip", "Tap Accept on the offer, then Pick up when the passenger is in."},
            {"How to top up the wallet", "Top up at the company office or by bank transfer."},
            {"Why was I locked", "Refusing trips costs points; at 12 points the account is locked for an hour."},
    };

    /** A driver's answers to a survey as the server reads them (the phone's DriverSurveyAnswers layout). */
    public static class SurveyAnswers {
        @FieldIndex(index = 0)
        public int surveyId;
        @FieldIndex(index = 1)
        public String userCode;
        @FieldIndex(index = 2)
        public List<Answer> answers;
        @FieldIndex(index = 3)
        public int sessionId;
    }

    /** The answer to one question (FareGroup): its sequence and the options or the comment. */
    public static class Answer {
        @FieldIndex(index = 0)
        public int sequence;
        @FieldIndex(index = 1)
        public List<Choice> choices;
    }

    /** One option of an answer (RouteSegment): its id, whether it was chosen, the text. */
    public static class Choice {
        @FieldIndex(index = 0)
        public int id;
        @FieldIndex(index = 1)
        public boolean selected;
        @FieldIndex(index = 2)
        public String text;
    }

    /** The answers each stand-in took, in order. */
    private static final Map<DispatchServer, List<SurveyAnswers>> ANSWERS =
            Collections.synchronizedMap(new WeakHashMap<>());

    public static List<SurveyAnswers> answers(DispatchServer server) {
        return ANSWERS.computeIfAbsent(server, s -> new CopyOnWriteArrayList<>());
    }

    /** The company's surveys: id and title; survey 2 is already closed. */
    static final String[] SURVEYS = {"Service quality", "Night shifts"};

    /** Survey questions: one choice of three (required), then a free comment. */
    static List<Question> questions(int surveyId) {
        List<Question> questions = new ArrayList<>();
        if (surveyId < 1 || surveyId > SURVEYS.length) {
            return questions;
        }
        Question choice = new Question();
        choice.sequence = 1;
        choice.order = 1;
        choice.type = Question.QuestionType.SINGLE_CHOICE;
        choice.text = surveyId == 1 ? "How is the dispatch service?" : "Do you work night shifts?";
        choice.required = true;
        choice.options = new ArrayList<>();
        String[] names = surveyId == 1 ? new String[]{"Good", "Fair", "Poor"} : new String[]{"Yes", "Sometimes", "No"};
        for (int i = 0; i < names.length; i++) {
            SortableItem option = new SortableItem();
            option.id = surveyId * 10 + i + 1;
            option.name = names[i];
            option.order = i;
            option.description = "";
            option.enabled = false;
            choice.options.add(option);
        }
        questions.add(choice);
        Question comment = new Question();
        comment.sequence = 2;
        comment.order = 2;
        comment.type = Question.QuestionType.COMMENT;
        comment.text = "Anything else?";
        comment.options = new ArrayList<>();
        questions.add(comment);
        return questions;
    }

    static boolean answered(DispatchServer server, DispatchData.Driver driver, int surveyId) {
        for (SurveyAnswers done : answers(server)) {
            if (done.surveyId == surveyId && driver == driverOf(server.data, done.userCode)) {
                return true;
            }
        }
        return surveyId == 2;
    }

    /** Passwords the drivers changed, per stand-in; the sample's password holds until then. */
    private static final Map<DispatchServer, Map<DispatchData.Driver, String>> PASSWORDS =
            Collections.synchronizedMap(new WeakHashMap<>());

    /** The driver's current password on this stand-in. */
    public static String password(DispatchServer server, DispatchData.Driver driver) {
        return PASSWORDS.computeIfAbsent(server, s -> new java.util.concurrent.ConcurrentHashMap<>())
                .getOrDefault(driver, driver.password);
    }

    static void install(DispatchServer server) {
        DispatchData data = server.data;
        server.data.settings.put("ENABLE_QRCODE", true);

        server.onApi("GetWalletHistory", param -> {
            WalletHistoryRequest.HistoryEntry query = Serializer.deserialize(
                    new WalletHistoryRequest(null).new HistoryEntry(0, null), param);
            List<WalletTransaction> entries = wallet(driverByCode(data, query.title));
            WalletHistoryRequest.WalletHistoryResponse response = new WalletHistoryRequest.WalletHistoryResponse();
            response.balance = entries.isEmpty() ? 0 : (float) entries.get(entries.size() - 1).balance;
            List<WalletTransaction> found = new ArrayList<>();
            for (WalletTransaction entry : entries) {
                if (entry.timestamp >= dayOf(query.from) && entry.timestamp < dayOf(query.to) + 86400) {
                    found.add(0, entry);
                }
            }
            // type is the page number, from 1.
            int first = Math.max(0, (query.type - 1) * PAGE_SIZE);
            response.transactions = new ArrayList<>(found.subList(Math.min(first, found.size()),
                    Math.min(first + PAGE_SIZE, found.size())));
            return response;
        });

        server.onApi("GetRatingHistory", param -> {
            RatingHistoryTask.RatingHistoryParams query = Serializer.deserialize(
                    new RatingHistoryTask.RatingHistoryParams(null, 0), param);
            RatingHistoryTask.RatingHistoryResult result = new RatingHistoryTask.RatingHistoryResult();
            result.items = new ArrayList<>();
            float sum = 0;
            int rated = 0;
            for (Trip trip : trips(query.sessionId)) {
                if (trip.status == 0) {
                    sum += rating(trip);
                    rated++;
                }
            }
            // The driver's mean over all rated trips, to one decimal.
            result.totalRating = rated == 0 ? 0 : Math.round(sum / rated * 10) / 10f;
            List<Trip> found = new ArrayList<>();
            for (Trip trip : tripsIn(query.sessionId, query.startTime, query.endTime)) {
                if (trip.status == 0) {
                    found.add(trip);
                }
            }
            // pageSize is the page number, from 1.
            int first = Math.max(0, (query.pageSize - 1) * PAGE_SIZE);
            for (Trip trip : found.subList(Math.min(first, found.size()), Math.min(first + PAGE_SIZE, found.size()))) {
                RatingHistoryTask.RatingHistoryItem item = new RatingHistoryTask.RatingHistoryItem();
                item.timestamp = trip.time;
                item.tripId = trip.bookId;
                item.passengerName = "Passenger of " + trip.bookId;
                item.pickupAddress = trip.from;
                item.rating = rating(trip);
                item.fare = trip.total();
                item.status = (byte) trip.status;
                result.items.add(item);
            }
            return result;
        });

        server.onApi("GetRatingHistoryDetail", param -> {
            // fromDate carries the user name and toDate the trip id.
            RatingHistoryDetailRequest.RatingHistoryParams query = Serializer.deserialize(
                    new RatingHistoryDetailRequest.RatingHistoryParams(null, 0, null), param);
            RatingHistoryDetailRequest.RatingHistoryResponse response = new RatingHistoryDetailRequest.RatingHistoryResponse();
            response.items = new ArrayList<>();
            for (Trip trip : trips(query.fromDate)) {
                if (trip.bookId.equals(query.toDate) && trip.status == 0) {
                    response.status = "OK";
                    for (int c = 0; c < CRITERIA.length; c++) {
                        RatingHistoryDetailRequest.RatingHistoryItem item = new RatingHistoryDetailRequest.RatingHistoryItem();
                        item.label = CRITERIA[c];
                        item.score = score(trip, c);
                        item.maxScore = 5;
                        item.timestamp = trip.time + 600 + c;
                        response.items.add(item);
                    }
                }
            }
            return response;
        });

        server.onApi("GetArticle", param -> {
            ArticleRequest query = Serializer.deserialize(new ArticleRequest(null, 0, null), param);
            List<Article> articles = articles(data, query.companyId);
            articles.sort((a, b) -> Long.compare(b.publishTime, a.publishTime));
            ArticleList list = new ArticleList();
            int first = Math.max(0, (query.page - 1) * PAGE_SIZE);
            list.articles = new ArrayList<>(articles.subList(Math.min(first, articles.size()),
                    Math.min(first + PAGE_SIZE, articles.size())));
            return list;
        });

        // The main screen's periodic load: its code is the number of articles published since the
        // phone last opened the news (timestamp, seconds).
        server.onApi("LoadApp", param -> {
            LoadTask.LoadRequest query = Serializer.deserialize(new LoadTask.LoadRequest(), param);
            LoadTask.LoadResponse response = new LoadTask.LoadResponse();
            for (Article article : articles(data, query.code)) {
                if (article.publishTime > query.timestamp) {
                    response.code++;
                }
            }
            response.timestamp = System.currentTimeMillis() / 1000;
            return response;
        });

        server.onApi("GetHelper", param -> {
            HelperResponseHandler handler = new HelperResponseHandler(null);
            HelperResponseHandler.Record query = Serializer.deserialize(handler.new Record(0, 0, null), param);
            HelperResponseHandler.ItemsPayload payload = handler.new ItemsPayload();
            payload.items = new ArrayList<>();
            // label carries the driver's name.
            payload.success = driverOf(data, query.label) != null;
            for (int i = 0; payload.success && i < HELP.length; i++) {
                NewsItem item = new NewsItem();
                item.order = i + 1;
                item.title = HELP[i][0];
                item.content = HELP[i][1];
                item.timestamp = System.currentTimeMillis() / 1000 - 86400L * (i + 1);
                // No link: the phone shows the title and text itself.
                item.link = "";
                payload.items.add(item);
            }
            return payload;
        });

        server.onApi("DriverFeedback2", param -> {
            Feedback feedback = Serializer.deserialize(new Feedback(), param);
            DriverFeedbackMessage.FeedbackAck ack = new DriverFeedbackMessage(null).new FeedbackAck();
            // A feedback needs a title and a text.
            ack.acknowledged = feedback.title != null && !feedback.title.trim().isEmpty()
                    && feedback.text != null && !feedback.text.trim().isEmpty();
            if (ack.acknowledged) {
                feedback(server).add(feedback);
            }
            return ack;
        });

        server.onApi("GetAllDriverSurvey", param -> {
            SurveyListRequest.Query query = Serializer.deserialize(new SurveyListRequest(null).new Query(null, 0), param);
            DispatchData.Driver driver = driverOf(data, query.userCode);
            SurveyListRequest.Response response = new SurveyListRequest.Response();
            response.surveys = new ArrayList<>();
            long now = System.currentTimeMillis() / 1000;
            for (int id = 1; driver != null && id <= SURVEYS.length; id++) {
                SurveySummary survey = new SurveySummary();
                survey.id = id;
                survey.title = SURVEYS[id - 1];
                survey.startTime = now - id * 7 * 86400L;
                survey.endTime = now + (2 - id) * 7 * 86400L;
                survey.completed = answered(server, driver, id);
                response.surveys.add(survey);
            }
            return response;
        });

        server.onApi("GetDriverSurveyById", param -> {
            DriverSurveyRequest.Query query = Serializer.deserialize(new DriverSurveyRequest(null).new Query(0, null, 0),
                    param);
            DriverSurveyRequest.SurveyResponse response = new DriverSurveyRequest.SurveyResponse();
            response.items = driverOf(data, query.userCode) == null ? new ArrayList<>() : questions(query.id);
            return response;
        });

        server.onApi("SendDriverSurvey", param -> {
            SurveyAnswers sent = Serializer.deserialize(new SurveyAnswers(), param);
            DispatchData.Driver driver = driverOf(data, sent.userCode);
            FlaggedRecord ack = new FlaggedRecord();
            // Taken once per driver, when every required question has an answer.
            ack.enabled = driver != null && !questions(sent.surveyId).isEmpty() && !answered(server, driver, sent.surveyId);
            for (Question question : questions(sent.surveyId)) {
                boolean given = false;
                for (Answer answer : sent.answers == null ? new ArrayList<Answer>() : sent.answers) {
                    for (Choice choice : answer.sequence == question.sequence && answer.choices != null
                            ? answer.choices : new ArrayList<Choice>()) {
                        given |= choice.selected || question.type == Question.QuestionType.COMMENT
                                && choice.text != null && !choice.text.isEmpty();
                    }
                }
                ack.enabled &= given || !question.required;
            }
            if (ack.enabled) {
                answers(server).add(sent);
            }
            return ack;
        });

        server.onApi("ChangeDriverPass", param -> {
            ChangeDriverPassMessage message = new ChangeDriverPassMessage(null);
            ChangeDriverPassMessage.Request request = Serializer.deserialize(message.new Request(), param);
            DispatchData.Driver driver = data.driver(request.tripId);
            ChangeDriverPassMessage.Response response = message.new Response();
            // tripId carries the user name, passId the old password: a wrong one changes nothing.
            if (driver != null && password(server, driver).equals(request.passId) && request.password != null
                    && !request.password.trim().isEmpty()) {
                password(server, driver);
                PASSWORDS.get(server).put(driver, request.password);
                response.newPassword = request.password;
            } else {
                response.newPassword = "";
            }
            return response;
        });

        server.onApi("GetDriverViolationSummary", param -> {
            LockStatisticLoader.Request query = Serializer.deserialize(new LockStatisticLoader.Request(null, 0), param);
            LockStatisticLoader.Response response = new LockStatisticLoader.Response();
            response.violations = new ArrayList<>();
            response.configType = LockStatisticLoader.ViolateType.BY_POINT;
            response.maxPoint = 12;
            for (Violation v : violations(driverOf(data, query.transactionId))) {
                if (v.type == LockStatisticLoader.ViolateType.BY_POINT) {
                    response.currentPoint += v.points;
                }
                if (v.time >= dayOf(query.fromTime) && v.time < dayOf(query.toTime) + 86400) {
                    LockStatisticLoader.Violation item = new LockStatisticLoader.Violation();
                    item.type = v.type;
                    item.count = 1;
                    item.configValue = v.points;
                    item.title = v.title;
                    response.violations.add(item);
                }
            }
            return response;
        });

        server.onApi("GetDriverLockAutoHistories", param -> {
            LockAutoHistoryRequest.LockHistoryQuery query = Serializer.deserialize(
                    new LockAutoHistoryRequest.LockHistoryQuery(null, 0), param);
            LockAutoHistoryRequest.LockHistoryResponse response = new LockAutoHistoryRequest.LockHistoryResponse();
            response.histories = new ArrayList<>();
            DispatchData.Driver driver = driverOf(data, query.transactionId);
            // A lock of one hour after each day's point violations, then the unlock.
            for (Violation v : violations(driver)) {
                if (v.type == LockStatisticLoader.ViolateType.BY_POINT
                        && v.time >= dayOf(query.fromTime) && v.time < dayOf(query.toTime) + 86400) {
                    for (LockAutoHistoryRequest.LockHistory.LockAction action : LockAutoHistoryRequest.LockHistory.LockAction.values()) {
                        LockAutoHistoryRequest.LockHistory lock = new LockAutoHistoryRequest.LockHistory();
                        lock.driver = v.title;
                        lock.action = action;
                        lock.startTime = v.time + (action == LockAutoHistoryRequest.LockHistory.LockAction.LOCKING ? 0 : 3600);
                        lock.endTime = lock.startTime + 3600;
                        response.histories.add(lock);
                    }
                }
            }
            return response;
        });

        server.onApi("GetDriverViolationDetail", param -> {
            ViolateHistoryLoader.ViolateHistoryQuery query = Serializer.deserialize(
                    new ViolateHistoryLoader.ViolateHistoryQuery(null, 0), param);
            ViolateHistoryLoader.ViolateHistoryResult result = new ViolateHistoryLoader.ViolateHistoryResult();
            result.entries = new ArrayList<>();
            List<Violation> found = new ArrayList<>();
            for (Violation v : violations(driverOf(data, query.transactionId))) {
                if (v.time >= dayOf(query.fromTime) && v.time < dayOf(query.toTime) + 86400) {
                    found.add(v);
                }
            }
            found.sort((a, b) -> Long.compare(b.time, a.time));
            int first = Math.max(0, (query.page - 1) * PAGE_SIZE);
            for (Violation v : found.subList(Math.min(first, found.size()), Math.min(first + PAGE_SIZE, found.size()))) {
                ViolateHistoryLoader.ViolateHistoryEntry entry = new ViolateHistoryLoader.ViolateHistoryEntry();
                entry.timestamp = v.time;
                entry.type = v.title;
                entry.address = v.address;
                result.entries.add(entry);
            }
            return result;
        });

        server.onApi("DriverTripSummary", param -> {
            TripStatisticsLoader.LoadParams query = Serializer.deserialize(new TripStatisticsLoader.LoadParams(null, 0),
                    param);
            int[] counts = new int[STATUS_TITLES.length];
            for (Trip trip : tripsIn(query.userId, query.fromTime, query.toTime)) {
                counts[trip.status]++;
            }
            TripStatisticsLoader.LoadResult result = new TripStatisticsLoader.LoadResult();
            result.items = new ArrayList<>();
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] > 0) {
                    StatisticalItem item = new StatisticalItem();
                    item.title = STATUS_TITLES[i];
                    item.count = counts[i];
                    item.sortOrder = i;
                    result.items.add(item);
                }
            }
            return result;
        });

        DispatchServer.ApiHandler tripList = param -> {
            TripHistoryRequest.TripQuery query = Serializer.deserialize(new TripHistoryRequest.TripQuery(null, null, 0),
                    param);
            List<Trip> trips = tripsIn(query.origin, query.startTime, query.endTime);
            // mode is the page number, from 1.
            int first = Math.max(0, (query.mode - 1) * PAGE_SIZE);
            TripHistoryRequest.TripHistoryResult result = new TripHistoryRequest.TripHistoryResult();
            result.trips = new ArrayList<>();
            for (Trip trip : trips.subList(Math.min(first, trips.size()), Math.min(first + PAGE_SIZE, trips.size()))) {
                TripHistoryRequest.TripHistoryItem item = new TripHistoryRequest.TripHistoryItem();
                item.timestamp = trip.time;
                item.startPlace = trip.bookId;
                item.endPlace = trip.from;
                item.driverName = trip.to;
                item.fare = trip.total();
                item.status = (byte) trip.status;
                item.plate = trip.status == 3 ? "Passenger cancelled" : STATUS_TITLES[trip.status];
                item.note = "";
                item.distance = trip.status == 0 ? trip.tripMoney : 0;
                item.duration = trip.status == 0 ? trip.waitMoney : 0;
                item.points = trip.status == 0 ? trip.extraMoney : 0;
                result.trips.add(item);
            }
            return result;
        };
        server.onApi("DriverTripV2", tripList);
        server.onApi("DriverTripV3", tripList);

        server.onApi("GetTripSegmentByBookId", param -> {
            TripDetailTask.Params query = Serializer.deserialize(new TripDetailTask.Params(null), param);
            TripDetailTask.Result result = new TripDetailTask.Result();
            for (String user : new String[]{"driver01"}) {
                for (Trip trip : trips(user)) {
                    if (trip.bookId.equals(query.bookId)) {
                        result.json = "{\"sms\":[{\"id\":1,\"ed\":" + trip.distance + "}]}";
                    }
                }
            }
            return result;
        });
    }
}
