package sedi.android.taximeter.service_collections;

import org.joda.time.DateTime;

import sedi.android.net.transfer_object.LatLong;
import sedi.android.taximeter.enums.GroupServiceType;
import sedi.android.taximeter.enums.ParameterMeasure;
import sedi.android.taximeter.enums.ServiceType;
import sedi.android.taximeter.parameters.GeoPointParameter;
import sedi.android.taximeter.parameters.RawTariffParameter;
import sedi.android.taximeter.service_type.ICostService;
import sedi.android.taximeter.service_type.MinimalCostTravel;
import sedi.android.utils.linq.IOrderBy;
import sedi.android.utils.linq.IWhere;
import sedi.android.utils.linq.QueryList;

/**
 * Коллекция услуг минимальной стоимости поездки
 */
public class MinimalCostTravelCollection extends ServiceCollectionBase<MinimalCostTravel> {

  /**
   * Создание
   * @param parameters Параметры
   */
  public MinimalCostTravelCollection(QueryList<RawTariffParameter> parameters) {
    // Если значение не задано
    if (parameters == null)
      throw new NullPointerException("parameters");

    // Разбираем каждый сырой параметр
    for (RawTariffParameter dictionary : parameters.Where(new IWhere<RawTariffParameter>() {
      @Override
      public boolean Condition(RawTariffParameter dictionary) {
        // Only MinimalCostTravel entries are parsed. The loop has no try, so an exception from one
        // entry stops the whole constructor.
        return dictionary.GetServiceType() == ServiceType.MinimalCostTravel;
      }
    })) {
      // Разбираем сырой параметр
      this.add(new MinimalCostTravel(dictionary));
    }
  }

  /**
   * Получение группы услуг
   * @return Группа услуг
   */
  @Override
  public GroupServiceType GetGroupService() {
    return GroupServiceType.MinimalCostTravel;
  }

  /**
   * Получение единицы измерения
   * @return Единица измерения
   */
  @Override
  public ParameterMeasure GetParameterMeasure() {
    // A money amount rather than a time unit, as with MinimalCostRentCollection.
    return ParameterMeasure.MoneyUnit;
  }

  /**
   * Получение типа отсеиваемых услуг
   * @return Тип услуг
   */
  @Override
  public Class GetServiceType() {
    return MinimalCostTravel.class;
  }

  /**
   * Получение входных услуг
   * @return Услуги
   */
  @Override
  public QueryList<ICostService> GetServices() {
    // Returns a separate ICostService list. Callers may modify it without touching this
    // collection.
    QueryList<ICostService> result = new QueryList<ICostService>();

    for (ICostService minuteWaiting : this)
      result.add(minuteWaiting);

    return result;
  }

  /**
   * Получение подходящего по времени экземпляра
   * @param date Дата и время
   * @return Экземпляр
   */
  public MinimalCostTravel GetSuitableInstance(final DateTime date, final LatLong coordinate, GeoPointParameter transferGeoPoint) {
    // A null transfer point selects services without a transit point; otherwise the geo parameter
    // must fit the given point. The cached counts must be updated before the zero filter and the
    // sort, which both read them. Services filtered out by geography keep stale counts.
    QueryList<MinimalCostTravel> services;

    // Если это обычный тариф
    if (transferGeoPoint == null) {
      // Получаем услуги
      services = this.Where(new IWhere<MinimalCostTravel>() {
        @Override
        public boolean Condition(MinimalCostTravel minuteTravel) {
          return minuteTravel.GetMutexGeoParameter().FitWithoutTransferPoint();
        }
      });
    } else {
      // Получаем услуги для транзитных точек
      services = this.Where(new IWhere<MinimalCostTravel>() {
        @Override
        public boolean Condition(MinimalCostTravel minuteTravel) {
          return minuteTravel.GetMutexGeoParameter().FitForTransferPoint(transferGeoPoint);
        }
      });
    }

    // Проходим по каждому экземпляру и проверяем
    for (MinimalCostTravel service : services)
      // Определяем кэшированное количество совпадений
      service.UpdateCacheCountMatches(date, coordinate, transferGeoPoint);

    // Получаем отфильтрованную коллекцию
    services = services.Where(new IWhere<MinimalCostTravel>() {
      @Override
      public boolean Condition(MinimalCostTravel minuteTravel) {
        // Оставляем услуги, у которых есть совпадения
        return minuteTravel.GetCacheCountMatches() != 0;
      }
    });

    // Сортируем услугу по количеству совпадений
    services = services.OrderByDescending(new IOrderBy<MinimalCostTravel>() {
      @Override
      public Comparable OrderBy(MinimalCostTravel minuteTravel) {
        // The biggest count comes first, so FirstOrDefault returns the best match. It gets an
        // empty list when no count is above zero.
        return minuteTravel.GetCacheCountMatches();
      }
    });

    // Получение услуги с наибольшим числом совпадений
    return services.FirstOrDefault();
  }
}
